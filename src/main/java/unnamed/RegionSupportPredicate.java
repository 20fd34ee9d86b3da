/*
 * Exposes the static CameraRegionUtils.a check as an IntPredicate, passing each tested int through
 * unchanged.
 */
package unnamed;

import com.cloudwebrtc.webrtc.video.camera.CameraRegionUtils;

import java.util.function.IntPredicate;

public final class RegionSupportPredicate implements IntPredicate {
    @Override
    public final boolean test(int i) {
        return CameraRegionUtils.a(i);
    }
}
