/*
 * Expression function "getCosmicJointDataChannelId" that returns the joint data channel id from
 * the remote "IPurMultiDataHandleService" and ignores its arguments. The id is kept in the thread
 * cache under a fixed key, so repeated evaluations within one thread cache share a single remote
 * call.
 */
package kd.bos.ext.scm.func;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description : 获取协同数据通道ID的UDF函数，结果做请求级缓存。
 */
public final class ScMultiJointDataChannelConfig implements BOSUDFunction {

    public ScMultiJointDataChannelConfig() {
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expressionContext) {
        // The function holds no state, so the expression context is not kept.
        return new ScMultiJointDataChannelConfig();
    }

    @Override
    public String getName() {
        return "getCosmicJointDataChannelId";
    }

    @Override
    public Object call(Object... objects) {
        return getJointChannelCacheId();
    }


    private String getJointChannelCacheId() {

        // The key is constant, so every evaluation in the same thread cache reads the same entry,
        // whatever its arguments.
        String cacheKey = "getCosmicJointDataChannelId";
        CacheValue cacheValue = ThreadCache.get(cacheKey, new CacheLoader<CacheValue>() {
            @Override
            public CacheValue load() {
                return new CacheValue(getCosmicJointDataChannelId());
            }
        });
        return cacheValue.getValue();
    }

    private String getCosmicJointDataChannelId() {
        String jointDataChannelId = null;
        try {
            jointDataChannelId = (String) DispatchServiceHelper.invokeBizService("scm",
                    "pur", "IPurMultiDataHandleService", "getCosmicJointDataChannelId",
                    new Object[]{});
        } catch (RuntimeException exception) {
            // The caller receives a plain RuntimeException carrying the original message and the
            // original's cause, not the caught exception itself.
            throw new RuntimeException(exception.getMessage(), exception.getCause());
        }
        return jointDataChannelId;
    }

    /**
     * 静态内部类，用来封装缓存value。
     */
    static class CacheValue {
        /**
         * May be null when the service returns null. The wrapper lets that result be cached like
         * any other.
         */
        private final String value;

        public CacheValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
