package net.ralnolin.egg3;

/**
 * Callbacks an egg fires toward its host as its state changes.
 */
public interface OnEggStateChangedListener
{
    void onCounterUpdated();

    void onEggBroke();

    void onIncorrectGesture();

    void onError(String s);

    /**
     * Receives the combo multiplier applied.
     */
    void onComboUsed(int comboMultiplier);

    void onComboCounterUpdated(int comboMultiplier);
}
