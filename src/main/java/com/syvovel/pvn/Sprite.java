/*
 * Holds one on-screen element, either a bitmap or a block of text, with its position, anchoring,
 * scale, rotation and alpha, and draws it onto a canvas. Width and height come from the bitmap
 * size times scale; for text they are estimated from character count, text size, the controller's
 * DPI ratio and a font factor that depends on which side is playing. GetX and GetY turn the stored
 * offsets into canvas coordinates from the anchor flags, using that size to centre the element or
 * to measure from the right or bottom edge. DrawToCanvas uses these results on every call and
 * works through static rectangles, a static matrix and the BitmapManager dictionary, which every
 * instance shares.
 */
package com.syvovel.pvn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.Serializable;

public class Sprite implements Serializable{
	public static final int CST_ANCHOR_LEFT = 2;
	public static final int CST_ANCHOR_RIGHT = 4;
	public static final int CST_ANCHOR_TOP = 8;
	public static final int CST_ANCHOR_BOTTOM = 16;
	public static final int CST_ANCHOR_CENTER = 16;
	public static final int CST_BITMAP_ANGLE_LOCK = 18;
	public static final float CST_PIRATE_FONT_RESIZE = 1.4f;
	public static final float CST_PIRATE_FONT_HEIGHT_RESIZE = 1;
	
	/**
	 * Offsets from the anchored edges: with right or bottom anchoring they are measured inward
	 * from the canvas's right or bottom edge.
	 */
	public double _x = 0.0, _y = 0.0;
	/**
	 * Text size is in unscaled units and is multiplied by _dUsedDpiRatio; _iTextDropSize is the
	 * stroke width of the text outline.
	 */
	public int _iTextSize = 13, _iTextDropSize = 2;
	/**
	 * Passed to String.split as a regular expression; an empty string keeps the text as one line.
	 */
	public String _sSplit = "";
	public boolean _bCenterText = false, _bCenterTextVert = false;
	/**
	 * Bitmap and Paint are transient, so a deserialized sprite has neither until they are set
	 * again; the Paint is recreated on the next draw.
	 */
	public transient Bitmap _oBitmap;
	public double _dScaleX = 1.0, _dScaleY = 1.0, _dRotateAng = 0.0;
	public boolean _bDragable = false;
	/**
	 * A bit set, but GetX only tests the left bit and GetY only the top bit, so a value without
	 * them means right or bottom anchoring.
	 */
	public int _iAnchor = (CST_ANCHOR_TOP | CST_ANCHOR_LEFT);
	public boolean _bCenter = false;
	public int _iAlpha = 255;
	public String _sText;
	/**
	 * When set, rotation angles are snapped and the rotated copies are stored in the shared
	 * dictionary.
	 */
	public boolean _bCacheBitmaps = false;
	
	/**
	 * Source and destination rectangles shared by all sprites and overwritten on each bitmap draw.
	 */
	private static Rect __src = new Rect();
	private static Rect __dst = new Rect();

	private transient Paint _oPaint;
	
	/**
	 * Only the play and pause states switch font by side; other states use the default typeface.
	 */
	public Typeface GetTypeface(UserInterfaceController i_oUI){
		if (i_oUI._iAppState == UserInterfaceController.CST_APP_PLAY || i_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE){
			if (i_oUI._oGameEngine._iPlayingAs == UserInterfaceController.CST_PLAYER_NINJAS){
				return i_oUI._oTypefaceNinja;
			}else{
				return i_oUI._oTypefacePirate;
			}
		}
		
		return i_oUI._oTypeface;
	}
	
	/**
	 * Text width multiplier: 1.4 for the pirate side during play or pause, otherwise 1.
	 */
	public float GetTypefaceResizer(UserInterfaceController i_oUI){
		if (i_oUI._iAppState == UserInterfaceController.CST_APP_PLAY || i_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE){
			if (i_oUI._oGameEngine._iPlayingAs == UserInterfaceController.CST_PLAYER_NINJAS){
				return 1.0f;
			}else{
				return CST_PIRATE_FONT_RESIZE;
			}
		}
		return 1.0f;
	}
	
public float GetTypefaceHeightResizer(UserInterfaceController i_oUI){
		if (i_oUI._iAppState == UserInterfaceController.CST_APP_PLAY || i_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE){
			if (i_oUI._oGameEngine._iPlayingAs == UserInterfaceController.CST_PLAYER_NINJAS){
				return 1.0f;
			}else{
				return CST_PIRATE_FONT_HEIGHT_RESIZE;
			}
		}
		return 1.0f;
	}
	
	/**
	 * Size caches keyed on bitmap hash times scale times 100, so a new bitmap or a new scale
	 * normally yields a new key and a recomputation.
	 */
	private transient double _dWidthCache = 0.0, _dHeightCache = 0.0;
	private transient long _iWidthCacheKey = 0, _iHeightCacheKey = 0;
	
	public double GetWidth(UserInterfaceController i_oUI){
		double _dReturn = 0.0;
		if (_oBitmap == null){
			if (_sText != null && _sText.trim().equals("") == false){
				String[] _oTextLines = new String[]{_sText};
				if (_sSplit.equals("") == false){
					_oTextLines = _sText.split(_sSplit);
				}
				int _iMaxLenght = 0;
				for(int _iLine = 0; _iLine < _oTextLines.length; _iLine++){
					_iMaxLenght = Math.max(_iMaxLenght, _oTextLines[_iLine].length());
				}
				_dReturn = _iTextSize * _iMaxLenght * GetTypefaceResizer(i_oUI)/ 3.0 * i_oUI._dUsedDpiRatio;
			}
		} else {
			long _iKey = (long) (_oBitmap.hashCode() * _dScaleX * 100.0);
			if (this._iWidthCacheKey != _iKey){
				_dWidthCache = _oBitmap.getWidth() * _dScaleX;
				this._iWidthCacheKey = _iKey;
			}
			_dReturn = _dWidthCache;
		}
		
		return _dReturn;
	}
	
	public double GetHeight(UserInterfaceController i_oUI){
		double _dReturn = 0.0;
		if (_oBitmap == null){
			if (_sText != null && _sText.trim().equals("") == false){
				
				// With no split string, the one-element array still counts as one line; its
				// element is never read.
				String[] _oTextLines = new String[1];
				if (_sSplit.equals("") == false){
					_oTextLines = _sText.split(_sSplit);
				}
				// One text size per line, e.g. 3 lines, size 13 and DPI ratio 1.5 give 58.5.
				_dReturn = 1.0 * _oTextLines.length * _iTextSize * i_oUI._dUsedDpiRatio * GetTypefaceHeightResizer(i_oUI);
			}
		}else {
			long _iKey = (long) (_oBitmap.hashCode() * _dScaleY * 100.0);
			if (this._iHeightCacheKey != _iKey){
				_dHeightCache = _oBitmap.getHeight() * _dScaleY;
				this._iHeightCacheKey = _iKey;
			}
			_dReturn = _dHeightCache;
		}
		return _dReturn;
	}
	
	public double GetX(UserInterfaceController i_oUI) {
		return GetX((int)GetWidth(i_oUI), i_oUI);
	}
	
	public double GetX(int i_iBitmapWidth, UserInterfaceController i_oUI) {
		
		double _dReturn = 0.0;

		if ((_iAnchor & CST_ANCHOR_LEFT)!= 0){
				// Left anchored
				if (_bCenter){
					// Integer division of the width, e.g. _x 100 and width 41 give 100 - 20 = 80.
					_dReturn = _x - i_iBitmapWidth / 2;
				}else{
					_dReturn = _x;
				}

			}else{
				// Right anchored
				if (_bCenter){
					// Measured from the right edge, e.g. canvas 480, width 40 and _x 100 give 480
					// - 20 - 100 = 360.
					_dReturn = i_oUI._iCanvasWidth - i_iBitmapWidth / 2 - _x;
				} else {
					_dReturn = i_oUI._iCanvasWidth - i_iBitmapWidth - _x;
				}
			}
			
		
		return  _dReturn  ;
	}
	
	public double GetY(UserInterfaceController i_oUI) {
		return GetY((int)GetHeight(i_oUI), i_oUI);
	}
	
	/**
	 * Mirrors GetX on the vertical axis, using the top bit and the canvas height.
	 */
	public double GetY(int i_iBitmapHeight, UserInterfaceController i_oUI) {
		

		double _dReturn = 0.0;
		if ((_iAnchor & CST_ANCHOR_TOP)!= 0){
			if (_bCenter){
				_dReturn = _y - i_iBitmapHeight / 2 ;
			}else{
				_dReturn = _y;
			}
			
		}else{
			// Bottom anchored
			if (_bCenter){
				_dReturn = i_oUI._iCanvasHeight - i_iBitmapHeight / 2 - _y;
			} else {
				_dReturn = i_oUI._iCanvasHeight - i_iBitmapHeight - _y;
			}
		}
	
		return _dReturn  ;
	}
	
	private static Bitmap __oDrawBitmap;
	private static Matrix __matrix;
	
	public Canvas DrawToCanvas(Canvas i_oCanvas, UserInterfaceController i_oUI) {
		
		try {
		
			
			if (_oPaint == null){
				_oPaint = new Paint();
			}
			
			// The static field may be replaced by a rotated copy below, so the sprite's own bitmap
			// is left unchanged.
			__oDrawBitmap = _oBitmap;
			if (__oDrawBitmap == null && _sText != null && _sText.equals("") == false) {

				
				// Alignment changes only when an anchor bit is set, and centred text overrides
				// either choice.
				if ((_iAnchor & CST_ANCHOR_LEFT)!= 0){
					_oPaint.setTextAlign(Paint.Align.LEFT);
					} else if ((_iAnchor & CST_ANCHOR_RIGHT)!= 0){
					_oPaint.setTextAlign(Paint.Align.RIGHT);
				}
				if (_bCenterText){
					_oPaint.setTextAlign(Paint.Align.CENTER);
				}
				String[] _oTextLines = new String[]{_sText};
				if (_sSplit != null && _sSplit.equals("") == false){
					_oTextLines = _sText.split(_sSplit);
				}
				
				
				for(int _iLine=0; _iLine < _oTextLines.length; _iLine++){
					if (_oTextLines[_iLine].trim().equals("") == false){
						// Width 0 puts x at the anchor point itself, and the paint alignment
						// positions the line around it; y steps down one line height per line
						// index and is used as the text baseline.
						float _dX = (float)GetX(0, i_oUI);
						 float _dY = (float)(GetY(0, i_oUI) + _iTextSize * i_oUI._dUsedDpiRatio * GetTypefaceHeightResizer(i_oUI) * _iLine);
						// Moves the whole block up by half its estimated height.
						if (_bCenterTextVert){
							_dY -= GetHeight(i_oUI) / 2;
						}
						Typeface _oTF = GetTypeface(i_oUI);
						_oPaint.setTextSize(_iTextSize * i_oUI._dUsedDpiRatio  * GetTypefaceResizer(i_oUI));
						_oPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
						
							// Semi-transparent white outline behind the text
							_oPaint.setStyle(Paint.Style.STROKE);
							_oPaint.setTypeface(Typeface.DEFAULT_BOLD);
							_oPaint.setColor(Color.WHITE);
							_oPaint.setStrokeWidth(_iTextDropSize);
							_oPaint.setAlpha(128);
							_oPaint.setTypeface(_oTF);
						i_oCanvas.drawText(_oTextLines[_iLine], _dX, _dY, _oPaint);
						
						// setColor also sets alpha to opaque, so the fill is drawn at full opacity
						// on top of the outline.
						_oPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
						_oPaint.setColor(Color.BLACK);
						_oPaint.setStyle(Paint.Style.FILL);
						_oPaint.setTypeface(_oTF);
						i_oCanvas.drawText(_oTextLines[_iLine], _dX, _dY, _oPaint);
					}
				}
			} else if (__oDrawBitmap != null){
				
				// Culling uses the unrotated size and the current anchor position.
				if (GetX(i_oUI) + GetWidth(i_oUI) < 0 || GetX(i_oUI) > i_oUI._iCanvasWidth  ||
						GetY(i_oUI) + GetHeight(i_oUI) < 0 || GetY(i_oUI) > i_oUI._iCanvasHeight) {
					// Off screen, nothing to draw
				}  else if (__oDrawBitmap.getWidth() == 0 || __oDrawBitmap.getHeight() == 0){
					// Empty bitmap, nothing to draw
				} else {
					double _dRotate = this._dRotateAng;
					if (this._bCacheBitmaps){
						// Snap the angle to steps of CST_BITMAP_ANGLE_LOCK degrees so rotated bitmaps can be reused
						_dRotate = Math.round(_dRotate / CST_BITMAP_ANGLE_LOCK) * CST_BITMAP_ANGLE_LOCK;
						_dRotate = (_dRotate - 360 * (int)(_dRotate/360)) % 360;
					}
					if (_dRotate != 0){
						// The key joins the bitmap hash and the angle, and the lookup is done even
						// when this sprite does not cache, so copies stored by other sprites can
						// be reused.
						int _iKey = (int) (__oDrawBitmap.hashCode() * 1000 + _dRotate);
						if (BitmapManager.__oBitmapDictionary.containsKey(_iKey)){
							__oDrawBitmap = BitmapManager.__oBitmapDictionary.get(_iKey);
							
						}else{

							// The rotated copy is the size of the rotated bounding box, so it can
							// be larger than the source.
							__matrix = new Matrix();
							__matrix.setRotate((float) _dRotate);
							__oDrawBitmap = Bitmap.createBitmap(__oDrawBitmap, 0, 0, __oDrawBitmap.getWidth(),
									__oDrawBitmap.getHeight(), __matrix, true);
							if (this._bCacheBitmaps){
								BitmapManager.__oBitmapDictionary.put(_iKey, __oDrawBitmap);
							}
							
						}
					}
					
					
					
					
					// Checks the unrotated sprite size, which is zero for an empty bitmap or a
					// zero scale.
					if (GetWidth(i_oUI) == 0 || GetHeight(i_oUI) == 0){
						// Zero-sized sprite, nothing to draw
					}else {
						 
						 __src.left = 0;
						 __src.top = 0;
						 __src.right =  __oDrawBitmap.getWidth() ;
						 __src.bottom =  __oDrawBitmap.getHeight() ;
					
						 _oPaint.setFilterBitmap(true);
						 // The destination uses the drawn bitmap's scaled size, so a rotated copy
						 // fills its larger box and keeps the same centre when _bCenter is set.
						 __dst.left = (int) GetX(
								 (int) (__oDrawBitmap.getWidth() * _dScaleX), i_oUI);
						 __dst.top = (int) GetY(
								 (int) (__oDrawBitmap.getHeight() * _dScaleY), i_oUI);
						 __dst.right= (int) (__dst.left + __oDrawBitmap.getWidth() * _dScaleX);
						 __dst.bottom=  (int) (__dst.top + __oDrawBitmap.getHeight()  * _dScaleY);
						// Alpha applies only to bitmaps; text always uses its own fixed alphas.
						_oPaint.setAlpha(_iAlpha);
						
						i_oCanvas.drawBitmap(__oDrawBitmap, __src, __dst, _oPaint);
						
					}
				}
				
			}else {
				Log.e("PVN", "Could not find bitmap");
			}
		} catch (Exception e) {

			// Any failure is logged and the canvas is returned as it was left.
			Log.e("PVN", "Sprite.DrawToCanvas() " + " Error: " + e.getMessage());
			e.printStackTrace();
		}

		return i_oCanvas;
	}

}
