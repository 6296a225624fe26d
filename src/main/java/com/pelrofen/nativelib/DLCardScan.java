/*
 * Wraps a native card-recognition library, loaded when the class initializes, behind static
 * methods that take an image buffer with its width and height. The recognition and preview calls
 * receive a caller-supplied Result. The fixed-size arrays in Result are parallel per line: index i
 * in lineType, lineText, successFlag, linePos (four ints per line) and lineOriginalPos (eight ints
 * per line) all describe the same line. The Result helpers search the first linesNum entries
 * linearly for an item id and return data for the first match only.
 */
package com.pelrofen.nativelib;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.Arrays;

public class DLCardScan {
    
    //字段ID
    //*******以下值改动需谨慎
    public static final int ITEM_ID_NUMBER=0;						//身份证ID
    public static final int ITEM_NAME=1;							//姓名
    public static final int ITEM_SEX=2;								//性别
    public static final int ITEM_PEOPLE=3;							//民族
    public static final int ITEM_BIRTHDAY=4;						//出生日期
    public static final int ITEM_ADDRESS=5;							//地址
    public static final int ITEM_ISSUE_DATE=6;						//签发日期
    public static final int ITEM_VALIDITY=7;						//居住地
    public static final int ITEM_EXPIRE_DATE=8;						//有效日期
    public static final int ITEM_ISSUE_PLACE=14;					//签发地点
    public static final int ITEM_DRIVETYPE=17;						//驾驶证类型
    public static final int ITEM_VALID_DATE=31;						//二代证卡有效期
    public static final int ITEM_ID_CARD_HEAD=30; 					//档案馆照的图像(导出合成后的头像时使用）

    public static final int ITEM_DRIVER_LICENSE_MAIN_NATIONALITY = 46;	//国籍

    
    //*******以下值改动需谨慎
    public static final int CARD_IC_SECOND=0;				//二代证
    public static final int CARD_IC_COVER=2;				//二代证卡套
    public static final int CARD_DRIVER=3;					//驾驶证
    
    public static final int ERROR_PRINTED_CARD_NOT_SUPPORT = -7;

    static {
        // Runs once during class initialization, which completes before any static method of this
        // class can be invoked.
        System.loadLibrary("DLCardScan");
    }
    
    public static class Result {
		public static final int MAX_LINE_IN_CARD = 32; 	//图像中字符串总行数的最大值
		public static final int MAX_CHAR_IN_LINE_CARD = 240;//每行最大字符数
    	
		public int type; 					//卡件类型
		public String cardType;				//卡件类型(字符串)
		
		public int linesNum;				//识别到的字段个数
		public int[] lineType = new int[MAX_LINE_IN_CARD];
		public String[] lineTypeStr = new String[MAX_LINE_IN_CARD];//识别出的字段类型(字符串)
		public String[] lineText = new String[MAX_LINE_IN_CARD];	//识别出的字段值
		public byte[] textMark = new byte[MAX_LINE_IN_CARD]; 	//返回字段的标记：0：可能性最大，1：可能性次之；2：可能性最小
		public int[] linePos = new int[MAX_LINE_IN_CARD * 4]; 	//行位置 ，4个顺序排列成一组, x,y,w,h
		public int[] lineOriginalPos = new int[MAX_LINE_IN_CARD * 8];//原图坐标位置，8个顺序排列成一组, x0,y0,x1,y1,x2,y2,x3,y3
		public int[] successFlag = new int[MAX_LINE_IN_CARD]; 	//这行是否识别成功，与linetype对应 ，1表示识别成功，0表示识别失败

		public int newWidth;				//合成图像的宽
		public int newHeight;				//合成图像的高
		public byte[] processedImage; 		//存放合成图像
		
		public int rotateAngle; 		    //图像的旋转角度
		public int headWidth;				//合成头像的宽
		public int headHeight;				//合成头像的高
		public int headLeft; 				//照片的左边位置
		public int headTop;					//照片的上边位置
		
		public int isCompleteCard;
		
		
		// 判断某一项是否扫描识别成功
		public boolean GetItemSuccess(int itemType) {
			// Only the first line with this type decides the answer, so a later line of the same
			// type is never reached. A type absent from the first linesNum lines yields false.
			for (int i = 0; i < linesNum; ++i) {
				if (lineType[i] == itemType) {
					return successFlag[i] == 1;
				}
			}
			return false;
		}
		
		public Rect getItemPos(int itemType) {
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					// i<<2 is i*4, the start of line i's x, y, w, h group. Rect takes left, top,
					// right and bottom, so x=10, y=20, w=100, h=30 gives Rect(10, 20, 110, 50).
					Rect desRect = new Rect( linePos[(i<<2)],
							linePos[(i<<2)+1] , linePos[(i<<2)]+linePos[(i<<2)+2],
							linePos[(i<<2)+1] + linePos[(i<<2)+3]);
							
					return desRect;
				}
			}
			return null;
		}
		
		public String getItemString(int itemType){
			for (int i = 0; i < linesNum; i++) {
				if (lineType[i] == itemType) {
					return lineText[i];
				}
			}
			return null;
		}
		
		public int getCardType() {
			return type;
		}
		
		/**
		 * Scans all MAX_LINE_IN_CARD texts rather than only the first linesNum, so a non-empty
		 * text at any index makes the result non-empty. A null lineText counts as empty.
		 */
		public boolean isEmpty(){
			boolean isEmpty = true;
			if (lineText != null) {
				for (String str : lineText) {
					if (!TextUtils.isEmpty(str)) {
						isEmpty = false;
						break;
					}
				}
			}
			
			return isEmpty;
		}
		
		public int[] getItemOriginalPos(int itemType) {
	        for(int i = 0; i < linesNum; i++) {
	            if(lineType[i] == itemType) {
	                int[] desRect = new int[8];
	                for(int j = 0; j < 8; j++) {
	                    // i<<3 is i*8, the start of line i's four corner points. The values are
	                    // copied into a new array, so the rotation below leaves lineOriginalPos
	                    // unchanged.
	                    desRect[j] = lineOriginalPos[(i<<3) + j];
	                }
	                
	                rotate180(desRect);
	                
	                return desRect;
	            }		    
	        }
	        return null;
	    }
		
		// 旋转180度功能
		void rotate180(int[] pos)
	    {
	        // Only a rotateAngle of exactly 180 changes the points. In that case corner 0 swaps
	        // with corner 2 and corner 1 swaps with corner 3, so (x0,y0,x1,y1,x2,y2,x3,y3) becomes
	        // (x2,y2,x3,y3,x0,y0,x1,y1).
	        if(rotateAngle != 180) {
	            return;
	        }
	        int x = pos[0];
	        int y = pos[1];
	        pos[0] = pos[4];
	        pos[1] = pos[5];
	        pos[4] = x;
	        pos[5] = y;
	        x = pos[2];
	        y = pos[3];
	        pos[2] = pos[6];
	        pos[3] = pos[7];
	        pos[6] = x;
	        pos[7] = y;
	    }

		@Override
		public String toString() {
			return "Result [type=" + type + ", cardType=" + cardType
					+ ", linesNum=" + linesNum + ", lineType="
					+ Arrays.toString(lineType) + ", lineTypeStr="
					+ Arrays.toString(lineTypeStr) + ", lineText="
					+ Arrays.toString(lineText) + ", linePos="
					+ Arrays.toString(linePos)
					+ "]";
		}
		
	}
    

    /**
     * 投入使用新引擎路径
     * @param context
     * @param path
     * @return int
     */
    public static native int InitEngine(Context context, String path);
    
    //销毁各种资源
	public static native int ReleaseMemory();
    
	public static native String GetVersion();
	
	public static native int ProcessImage(byte[] imagebuffer, int imageWidth, int imageHeight, Result result);
	
	public static native int RecognizeCard(byte[] imagebuffer, int imageWidth, int imageHeight, Result result);
	
	//预览图像，返回处理后的合成图像，同时给出图像中字符串的每一行的文本信息	
	public static native int ProcessImagePreview(byte[] imagebuffer, int imageWidth, int imageHeight, Result result);
	
	//预览图像，返回处理后的合成图像，同时给出图像中字符串的每一行的文本信息	
	public static native int RecognizeCardPreview(byte[] imagebuffer, int imageWidth, int imageHeight, Result result);
	
	//探测图像是否是证件。
	public static int DetectCard(byte[] imagebuffer, int imageWidth, int imageHeight, int[] back) {
	    // Passes -1 for all four coordinate arguments of the full overload.
	    return DetectCard(imagebuffer, imageWidth, imageHeight, -1, -1, -1, -1, back);
	}
	
	//探测图像是否是证件。
	public static native int DetectCard(byte[] imagebuffer, int imageWidth, int imageHeight,
	        int rt_x, int rt_y, int bkt_x, int bkt_y, int[] back);
}
