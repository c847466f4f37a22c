// Stand-in for the host's ExpressionContext: what a formula and its functions are evaluated in.
package kd.bos.entity.formula;

public interface ExpressionContext {
}
