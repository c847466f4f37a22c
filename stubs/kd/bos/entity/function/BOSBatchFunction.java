// Stand-in for the host's BOSBatchFunction: a function run for many parameter sets at once.
package kd.bos.entity.function;

import java.util.Map;
import java.util.Set;

public interface BOSBatchFunction {
    Map<BatchFuncRunParam, Object> batchCall(Set<BatchFuncRunParam> params);
}
