// Stand-in for Epic Fight's ResizableComponent: how a data-pack editor widget keeps its place on resize.
package yesman.epicfight.client.gui.datapack.widgets;

public interface ResizableComponent {
    enum HorizontalSizing {
        LEFT_WIDTH
    }

    enum VerticalSizing {
        TOP_HEIGHT
    }
}
