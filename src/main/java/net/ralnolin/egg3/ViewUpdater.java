/*
 * Callbacks that ask a screen to refresh its view, counter and unlock state.
 */
package net.ralnolin.egg3;

public interface ViewUpdater {
	public void updateView();
	public void updateCounter();
	public void updateUnlock();
}
