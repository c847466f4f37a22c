// Stand-in for the host's CalcExprParser: evaluates a formula through Apache Commons JEXL 3. Names
// are field paths of the row, or calls of the user-defined functions registered by their name.
package kd.bos.entity.formula;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.introspection.JexlMethod;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;

public class CalcExprParser {
    private static final JexlEngine ENGINE = new JexlBuilder().strict(false).silent(false)
            .permissions(JexlPermissions.RESTRICTED.compose("kd.bos.dataentity.entity.*")).create();

    public static Object getExpressionValue(String formula, ExpressionContext context, FunctionManage funcLib) {
        RowDataModel row = ((BOSExpressionContext) context).getRowDataModel();
        JexlContext names = new JexlContext() {
            @Override
            public Object get(String name) {
                BOSUDFunction function = funcLib.getFunction(name);
                return function == null ? row.getValue(name) : new FunctionCall(function.getInstance(context));
            }

            @Override
            public void set(String name, Object value) {
                throw new UnsupportedOperationException(name);
            }

            @Override
            public boolean has(String name) {
                return funcLib.getFunction(name) != null || row.contains(name);
            }
        };
        return ENGINE.createExpression(formula).evaluate(names);
    }

    /** JEXL calls a name bound to a JexlMethod as a function. */
    private static final class FunctionCall implements JexlMethod {
        private final BOSUDFunction function;

        FunctionCall(BOSUDFunction function) {
            this.function = function;
        }

        @Override
        public Object invoke(Object target, Object... args) {
            return function.call(args);
        }

        @Override
        public Object tryInvoke(String name, Object target, Object... args) {
            return JexlEngine.TRY_FAILED;
        }

        @Override
        public boolean tryFailed(Object value) {
            return value == JexlEngine.TRY_FAILED;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public Class<?> getReturnType() {
            return Object.class;
        }
    }
}
