/*
 * Maps an image source string to a local File; UbbImageGetter implements it with a download cache.
 */
package com.aldevik.tikulibrary.example.UbbTool.Interface;

import java.io.File;

/**
 * 让外部的类实现此接口，将本地图片的路径传入图片获取器中
 * 
 */
public interface UbbImageGetterInterface {
	File getLoaclImageFile(String source);
}
