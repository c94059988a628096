package net.mellanex.dwarfstyranny.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.resources.ResourceLocation;

/**
 * Image button that draws one of two whole-texture sprites, depending on
 * whether it is active and hovered.
 */
public class SpriteButton extends ImageButton {
    /**
     * Two standalone icons: the normal icon and the active, hovered icon.
     */
    public record WidgetSprites(ResourceLocation off, ResourceLocation on) {
        /**
         * Only the combination of enabled and selected gives the on sprite; a selected but
         * disabled button still shows off.
         */
        public ResourceLocation get(boolean enabled, boolean selected) {
            return enabled && selected ? on : off;
        }
    }

    protected final WidgetSprites sprites;

    public SpriteButton(int x, int y, int width, int height, WidgetSprites sprites, Button.OnPress onPress) {
        // The parent gets off with zero offsets and a texture size equal to the button. The sprite
        // actually drawn is chosen in the override below.
        super(x, y, width, height, 0, 0, 0, sprites.off(), width, height, onPress);
        this.sprites = sprites;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The region and texture size both equal the button size, so each frame the whole chosen
        // sprite fills the button exactly.
        graphics.m_280163_(sprites.get(this.f_93623_, m_198029_()), m_252754_(), m_252907_(), 0.0F, 0.0F,
                this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
    }
}
