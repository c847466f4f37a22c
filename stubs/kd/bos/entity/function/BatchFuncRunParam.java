// Stand-in for the host's BatchFuncRunParam: one parameter set of a batch run.
package kd.bos.entity.function;

public class BatchFuncRunParam {
}
