// Stand-in for Epic Fight's SkinnedMesh: a mesh bound to an armature's joints.
package yesman.epicfight.api.client.model;

import java.util.Map;

public class SkinnedMesh extends Mesh {
    public SkinnedMesh(Map<String, float[]> arrays, Map<String, int[]> parts, SkinnedMesh parent, Map<String, String> renderProperties) {
    }
}
