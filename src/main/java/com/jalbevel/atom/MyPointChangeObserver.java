package com.jalbevel.atom;

public interface MyPointChangeObserver {
	/**
	 * 내 포인트가 바꼈을때 리스너
	 */
	public void onChanged(int myPoint);
}
