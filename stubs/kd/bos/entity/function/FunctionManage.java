// Stand-in for the host's FunctionManage: the user-defined functions the host registered, by name.
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.Map;

public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();
    private final Map<String, BOSUDFunction> functions = new HashMap<>();

    public static FunctionManage get() {
        return INSTANCE;
    }

    public void register(BOSUDFunction function) {
        functions.put(function.getName(), function);
    }

    public BOSUDFunction getFunction(String name) {
        return functions.get(name);
    }
}
