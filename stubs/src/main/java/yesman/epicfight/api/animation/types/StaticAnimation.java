// Stand-in for Epic Fight's StaticAnimation: a registered animation with properties and a layer.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;

/**
 * A registered animation whose clip, properties, layer and registry handle are kept in plain
 * fields. In this stub the clip is passed in ready-made through the constructor, unlike Epic
 * Fight, which reads it from the animation's resource file.
 */
public class StaticAnimation extends DynamicAnimation {
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    private Layer.LayerType layerType = Layer.LayerType.BASE_LAYER;
    private Layer.Priority priority = Layer.Priority.LOWEST;
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;

    public StaticAnimation(float totalTime, boolean repeat, AnimationClip clip) {
        super(totalTime, repeat, clip);
    }

    /** Set once by AnimationManager.register. */
    public void setAccessor(AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor) {
        this.accessor = accessor;
    }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) properties.get(property));
    }

    public StaticAnimation setLayer(Layer.LayerType layerType, Layer.Priority priority) {
        this.layerType = layerType;
        this.priority = priority;
        return this;
    }

    public Layer.LayerType getLayerType() {
        return layerType;
    }

    public Layer.Priority getPriority() {
        return priority;
    }

    public Pose getRawPose(float time) {
        return clip.getPoseInTime(time);
    }

    /** Meta animations only route to others; none of the built-in ones are. */
    public boolean isMetaAnimation() {
        return false;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return accessor;
    }

    @Override
    public String toString() {
        return accessor == null ? super.toString() : accessor.registryName().toString();
    }
}
