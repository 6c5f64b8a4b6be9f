/*
 * Wraps a list of MainTopItem under data; toString prints the list.
 */
package com.android.yinweidao.http.data;

import java.util.List;

//返回广告图片

public class MainTopImage {

	public List<MainTopItem> data;

	@Override
	public String toString() {
		return "MainTopImage [data=" + data + "]";
	}
	
	

}
