// Stand-in for the SMSSDK event listener.
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
