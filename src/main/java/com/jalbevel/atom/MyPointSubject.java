/*
 * Keeps one shared instance with a single observer slot; notifyPointAdded forwards each point
 * value to that observer, or drops it when none is set.
 */
package com.jalbevel.atom;

public class MyPointSubject {
	private static MyPointSubject instance = new MyPointSubject();
	public MyPointChangeObserver observer;
	
	private MyPointSubject(){}
	
	public static MyPointSubject getInstance() {
		return instance;
	}
	
	public void setObservers(MyPointChangeObserver observer) {
		this.observer = observer;
	}
	
	public void notifyPointAdded(int point) {
		if (observer != null) {
			observer.onChanged(point);
		}
	}
}
