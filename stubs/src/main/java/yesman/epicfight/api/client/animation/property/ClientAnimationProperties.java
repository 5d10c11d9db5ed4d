// Stand-in for Epic Fight's ClientAnimationProperties: animation properties only the client reads.
package yesman.epicfight.api.client.animation.property;

import java.util.List;

import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;

public final class ClientAnimationProperties {
    public static final StaticAnimationProperty<List<TrailInfo>> TRAIL_EFFECT = new StaticAnimationProperty<>("trail_effect");

    private ClientAnimationProperties() {
    }
}
