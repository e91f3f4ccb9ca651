// Stand-in for Mekanism's GuiTextField: takes typed characters its validator allows, up to its
// maximum length; backspace deletes; the responder hears each change.
package mekanism.client.gui.element.text;

import java.util.function.Consumer;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.util.text.InputValidator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiTextField extends GuiElement {
    public static final int KEY_BACKSPACE = 259;
    private String text = "";
    private int maxLength = 32;
    private InputValidator validator = InputValidator.ALL;
    private Consumer<String> responder = ignored -> {
    };

    public GuiTextField(IGuiWrapper gui, int x, int y, int width, int height) {
        super(gui, x, y, width, height, Component.m_237113_(""));
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setInputValidator(InputValidator validator) {
        this.validator = validator;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(this.text);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!validator.isValid(character) || text.length() >= maxLength) {
            return false;
        }
        setText(text + character);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled in this stub; Mekanism's field passes keys to Minecraft's
        // EditBox, which also handles delete, arrows, home and end.
        if (keyCode != KEY_BACKSPACE || text.isEmpty()) {
            return false;
        }
        setText(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280056_(gui.font(), text, getRelativeX() + 2, getRelativeY() + 2, 0xE0E0E0, false);
    }
}
