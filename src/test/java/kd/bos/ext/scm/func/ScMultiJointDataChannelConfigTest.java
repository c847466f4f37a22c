/*
 * Tests that the channel-id function returns
 * IPurMultiDataHandleService.getCosmicJointDataChannelId, ignores its arguments, keeps the value
 * for the request scope and lets a service exception reach the caller.
 */
package kd.bos.ext.scm.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.entity.function.BOSUDFunction;
import kd.bos.ext.scm.TestHost;
import kd.bos.servicehelper.DispatchServiceHelper;

class ScMultiJointDataChannelConfigTest {
    /**
     * Counts service calls, so the returned id shows whether a call reached the service.
     */
    private int calls;

    @Test
    void givesTheServiceChannelIdOncePerScope() {
        TestHost.reset();
        DispatchServiceHelper.register("IPurMultiDataHandleService", new Object() {
            public String getCosmicJointDataChannelId() {
                return "channel-" + ++calls;
            }
        });
        BOSUDFunction function = new ScMultiJointDataChannelConfig().getInstance(null);
        assertEquals("channel-1", function.call());
        // The argument is ignored, and the kept channel-1 comes back without a second service
        // call.
        assertEquals("channel-1", function.call("ignored"));
        TestHost.reset();
        // After reset nothing is kept, so the service is asked again and returns channel-2.
        assertEquals("channel-2", function.call());

        TestHost.reset();
        DispatchServiceHelper.register("IPurMultiDataHandleService", new Object() {
            public String getCosmicJointDataChannelId() {
                throw new IllegalStateException("purchase down");
            }
        });
        // No id is kept after reset, so the failing service's exception reaches the caller with
        // its message unchanged.
        assertEquals("purchase down", assertThrows(RuntimeException.class, function::call).getMessage());
    }
}
