// Stand-in for the host's BOSUDFunction: a user-defined formula function.
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;

public interface BOSUDFunction {
    BOSUDFunction getInstance(ExpressionContext context);

    String getName();

    Object call(Object... args);
}
