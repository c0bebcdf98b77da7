package net.ralnolin.egg3;

/**
 * Callbacks an egg fires toward its host as its state changes.
 */
public interface OnEggStateChangedListener
{
    void onCounterUpdated();

    void onEggBroke();

    void onIncorrectGesture();

    void onError(String message);

    /**
     * Receives the amount the combo took off the counter.
     */
    void onComboUsed(int comboValue);

    /**
     * Receives the combo meter as a percentage of 150 taps.
     */
    void onComboCounterUpdated(int comboPercent);
}
