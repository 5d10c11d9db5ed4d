// Stand-in for Epic Fight's AnimationManager: the registry of animations by id.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;

public class AnimationManager {
    private static final AnimationManager INSTANCE = new AnimationManager();
    private final Map<ResourceLocation, AnimationAccessor<? extends StaticAnimation>> animations = new LinkedHashMap<>();

    public static AnimationManager getInstance() {
        Animations.init();
        return INSTANCE;
    }

    public static <A extends StaticAnimation> AnimationAccessor<A> register(ResourceLocation id, A animation) {
        AnimationAccessor<A> accessor = new AnimationAccessor<>(id, animation);
        animation.setAccessor(accessor);
        INSTANCE.animations.put(id, accessor);
        return accessor;
    }

    /** The animation registered under the id ("namespace:path"), or null. */
    @SuppressWarnings("unchecked")
    public static <A extends StaticAnimation> AnimationAccessor<A> byKey(String id) {
        Animations.init();
        ResourceLocation key = id == null ? null : ResourceLocation.tryParse(id);
        return key == null ? null : (AnimationAccessor<A>) INSTANCE.animations.get(key);
    }

    /** True for a missing handle, one without an animation, or the empty animation. */
    public static boolean checkNull(AssetAccessor<?> accessor) {
        return accessor == null || accessor.get() == null || accessor.get() == Animations.EMPTY_ANIMATION.get();
    }

    public Map<ResourceLocation, AnimationAccessor<? extends StaticAnimation>> getAnimations(Predicate<AssetAccessor<? extends StaticAnimation>> filter) {
        Map<ResourceLocation, AnimationAccessor<? extends StaticAnimation>> result = new LinkedHashMap<>();
        animations.forEach((id, accessor) -> {
            if (filter.test(accessor)) result.put(id, accessor);
        });
        return result;
    }

    public static final class AnimationAccessor<A extends DynamicAnimation> implements AssetAccessor<A> {
        private final ResourceLocation id;
        private final A animation;

        private AnimationAccessor(ResourceLocation id, A animation) {
            this.id = id;
            this.animation = animation;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
