package com.dralatec.my;

/**
 * 
 * 长按图片拖动的接口
 * BaseAdapter implements DragGridBaseAdapter
 */

public interface DragGridBaseAdapter {
	
	/**
	 * 
	 * 重新定位数据的位置
	 * oldPosition:原始位置
	 * newPosition:新位置
	 */
  public void reorderItems(int oldPosition,int newPosition);

  /**
   * 
   * 设置隐藏到的位置
   */
  public void setHideItem(int hidePosition);
}
