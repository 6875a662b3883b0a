package com.mirodor.fh.errorscollection.ui.handwrite;

/** 画板工具：曲线、直线、矩形、正方形、圆、椭圆、橡皮 */
public enum DrawTool {
	CURVE, LINE, RECT, SQUARE, CIRCLE, OVAL, ERASER
}
