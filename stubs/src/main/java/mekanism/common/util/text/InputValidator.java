// Stand-in for Mekanism's InputValidator: which characters a text field takes.
package mekanism.common.util.text;

@FunctionalInterface
public interface InputValidator {
    InputValidator ALL = c -> true;
    InputValidator DIGIT = Character::isDigit;

    boolean isValid(char c);
}
