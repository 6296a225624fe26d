/*
 * Declares the integer codes of a second native recognition library, which is loaded in the static
 * block at the end: card types, negative error codes, and item ids that label each recognized
 * line. The native entry points are init, taking a path, or initByFD, taking a file descriptor
 * with offset and length. Recognition takes either a file name or a byte array, each together with
 * a caller-supplied ResultCard. A ResultCard holds an array of ResultItem, each carrying an item
 * id, its label text, the text read and a four-int position. The ResultCard helpers return the
 * position of the first item matching a text or an id, and sortResultItem reorders items top to
 * bottom, then left to right.
 */
package com.pelrofen.nativelib;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleInvoice {

    /**
     * CARD_IC_SECOND, CARD_IC_COVER and CARD_DRIVER have the same values (0, 2, 3) as the
     * constants of the same names in DLCardScan.
     */
    public static final int     CARD_IC_SECOND              = 0; // 二代证
    public static final int     CARD_IC_FIRST               = 1; // IC一代
    public static final int     CARD_IC_COVER               = 2; // 二代证卡套
    public static final int     CARD_DRIVER                 = 3; // 驾驶证
    public static final int     CARD_HM_RETURN              = 4;
    public static final int     CARD_HM_PASS1               = 5;
    public static final int     CARD_HM_PASS2               = 6;
    public static final int     CARD_IC_SECOND_TEMP         = 7; // IC二代证临时身份证
    public static final int     CARD_TAIWAN_RESIDENT        = 8; // 台胞证
    public static final int     CARD_PASSPORT               = 9; // 护照
    public static final int     CARD_OTHER                  = 10; // 其他
    public static final int     CARD_TAIWAN_PASS            = 11; // 台湾通行证
    public static final int     CARD_OFFICIER               = 12; // 军官证
    public static final int     CARD_SOLDIER                = 13; // 士兵证
    public static final int     CARD_HUKOUBEN_OWNER         = 14; // 户口本户主
    public static final int     CARD_HUKOUBEN_MEMBER        = 15; // 户口本成员
    public static final int     CARD_HONGKONG_IC            = 16; // 香港永久身份证
    public static final int     CARD_MACAU_IC               = 17; // 澳门光碟
    public static final int     CARD_MACAU_IC_BACK          = 18; // 澳门光碟背面
    public static final int     CARD_TAIWAN_IC              = 19; // 台湾身份证自动检测正反面
    public static final int     CARD_TAIWAN_IC_COVER        = 20; // 台湾身份证卡套
    public static final int     CARD_CHS_VEHICLE_LICENSE_MAIN   = 21; // 中国大陆行驶证主证
    public static final int     CARD_CHS_DRIVER_LICENSE_MAIN    = 22; // 中国大陆驾驶证主证
    public static final int     CARD_VEHICLE_CERTIFICATION      = 23; // 车辆合格证
    public static final int     CARD_VEHICLE_INVOICE            = 24; // 车购税发票
    public static final int     CARD_VEHICLE_REGISTER_CERT      = 25; // 车辆登记证书
    public static final int     CARD_VEHICLE_REGISTER_CERT_2ND_PAGE      = 26; // 车辆登记证书第二页
    public static final int     CARD_VEHICLE_REGISTER_CERT_1ST_PAGE      = 27; // 车辆登记证书第一页

    /**
     * All error codes are negative, so they never coincide with the card-type codes above, which
     * start at 0.
     */
    public static final int     ERROR_SERIAL_NUMBER         = -100;                   // 证件序列号不支持
    public static final int     CARD_ERROR_MEMORY_POINTER   = -1;                     // 内存指针错误
    public static final int     CARD_ERROR_MEMORY_ALIGHMENT = -2;                     // 内存对齐错误
    public static final int     CARD_ERROR_MEMORY_ALLOCATION = -3;                    // 内存分配错误
    public static final int     CARD_NOT_RECOGNIZABLE       = -4;                     // 无法识别，未知类型
    public static final int     FIND_NO_TEXT_LINE_IN_CARD   = -5;                     // 在卡件中找不到文本行
    public static final int     TEMP_DATA_ERROR             = -6; // 过程中间数据处理错误
    /**
     * Item ids are matched against ResultItem.pLineType by getThePos.
     */
    public static final int     ITEM_ID_NUMBER              = 0; // 身份证ID
    public static final int     ITEM_NAME                   = 1; // 姓名
    public static final int     ITEM_SEX                    = 2; // 性别
    public static final int     ITEM_PEOPLE                 = 3; // 民族
    public static final int     ITEM_BIRTHDAY               = 4; // 出生日期
    public static final int     ITEM_ADDRESS                = 5; // 地址
    public static final int     ITEM_ISSUE_DATA             = 6; // 签发日期
    public static final int     ITEM_VALIDITY               = 7; // 居住地
    public static final int     ITEM_EXPIRE_DATA            = 8; // 有效日期
    public static final int     ITEM_HM_NUMBER              = 9; // 港澳通行证号码
    public static final int     ITEM_TW_ID_NUMBER           = 10; // 台湾身份证号码
    public static final int     ITEM_PASSPORT_LINE1         = 11;// 第一行
    public static final int     ITEM_PASSPORT_LINE2         = 12; // 第二行
    public static final int     ITEM_BIRTHPLACE             = 13; // 出生地
    public static final int     ITEM_ISSUE_PLACE            = 14;// 签发地点
    public static final int     ITEM_ISSUE_AUTHORITY        = 15; // 签发机关
    public static final int     ITEM_OCCUPATION             = 16; // 职业
    public static final int     ITEM_DRIVETYPE              = 17; // 驾驶证类型
    public static final int     ITEM_LEVEL                  = 18; // 军衔
    public static final int     ITEM_POSITION               = 19; // 职务
    public static final int     ITEM_ARMY_DEPARTMENT        = 20; // 部队
    public static final int     ITEM_OFFICIER_NUMBER        = 21; // 军官编号
    public static final int     ITEM_JOIN_DATE              = 22; // 入伍日期
    public static final int     ITEM_AGE                    = 23; // 年龄
    public static final int     ITEM_HU_BIE                 = 24; // 户别
    public static final int     ITEM_HU_HAO                 = 25; // 户号，户口本
    public static final int     ITEM_ENG_NAME               = 26; // 英文名
    public static final int     ITEM_NOTE                   = 25; // 附记
    public static final int     ITEM_PASSPORT_NATION        = 28; // 国籍
    public static final int     ITEM_PASSPORT_NUMBER        = 29; // 台湾通行证号码，户口本户主
    public static final int     ITEM_MACAU_ID_PORTUGUESE_STRING = 30; // 葡萄牙字符
    public static final int     ITEM_PERSONAL_HEIGHT            = 31; // 身高（澳门通行证）
    public static final int     ITEM_FIRST_ISSUE_DATE           = 32; // 初次领证日期（台湾居住证）
    public static final int     ITEM_MACAU_ID_BACK_CARD_TYPE    = 33; // 证件类别
    public static final int     ITEM_MACAU_ID_BACK_LINE1        = 34; // 第一行Issuing entity姓名
    public static final int     ITEM_MACAU_ID_BACK_LINE2        = 35; // 第二行 Date of Expiry日期
    public static final int     ITEM_MACAU_ID_BACK_LINE3        = 36; // 第三行MRZ部分

    public static final int     ITEM_DRIVER_LICENSE_MAIN_NATIONALITY = 46; // 国籍
    public static final int     ITEM_DIAN_MA                    = 27;      // 澳门通行证点码
    public static final int     ITEM_DRIVER_LICENSE_MAIN_NUMBER = 45;      // 驾驶证主证证号
    public static final int     ITEM_DRIVER_LICENSE_MAIN_VALID_PERIOD = 50;// 驾驶证主证有效期
    public static final int     ITEM_DRIVER_LICENSE_MAIN_VALID_FROM = 47; // 驾驶证主证生效日期
    public static final int     ITEM_DRIVER_LICENSE_MAIN_VALID_FOR = 48;   // 驾驶证主证有效期限
    public static final int     ITEM_NATIVE_PLACE               = 49;      // 籍贯

    /**
     * The vehicle register constants below reuse values 37 to 44, and the certification constants
     * reuse 42, 43 and 51 to 53. An item id therefore names a field only together with the card
     * type.
     */
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_PLATE_NUM = 37;  // 行驶证主证 车牌号码
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_VEHICLE_TYPE = 38;// 行驶证主证车辆类型
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_OWNER = 39;      // 行驶证主证 所有人
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_USER_CHARACTER = 40; //行驶证主证使用性质
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_MODEL = 41; //行驶证主证厂牌型号
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_VIN = 42; //行驶证主证车辆识别代号
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_ENGINE_NO = 43; //行驶证主证发动机号码
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_REGISTER_DATE = 44; //行驶证主证注册日期
    /**
     * Shares value 6 with ITEM_ISSUE_DATA and ITEM_VEHICLE_INVOICE_ISSUE_DATE.
     */
    public static final int     ITEM_VEHICLE_LICENSE_MAIN_ISSUE_DATE = 6;     // 行驶证发证日期

    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_PLATE_NUMBER = 37; // 车辆号牌
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_TYPE = 38;   // 车辆类型
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_OWNER = 39;  // 所有人
    public static final int     ITEM_VEHICLE_REGISTER_USE_CHARACTER = 40;  // 使用性质
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_VIN = 42;  // 车辆识别代号
    public static final int     ITEM_VEHICLE_REGISTER_ENGINE_NUMBER = 43;  // 发动机号码
    public static final int     ITEM_VEHICLE_REGISTER_REGISTRATION_DATE = 44;  // 注册日期
    public static final int     ITEM_VEHICLE_REGISTER_POWER = 53;           // 功率
    public static final int     ITEM_VEHICLE_REGISTER_DISPLACEMENT = 52;    // 排量
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_MODEL = 51;  // 车辆型号
    public static final int     ITEM_VEHICLE_REGISTER_AUTHORITY = 67;      // 发证机关
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_BRAND = 68;  // 品牌名称
    public static final int     ITEM_VEHICLE_REGISTER_IMPORT_OR_NOT = 69;  // 国产或引进
    public static final int     ITEM_VEHICLE_REGISTER_ENGINE_MODEL = 70;   // 发动机型号
    public static final int     ITEM_VEHICLE_REGISTER_FUEL_TYPE = 71;      // 燃料种类
    public static final int     ITEM_VEHICLE_REGISTER_MANUFACTORY = 72;    // 生产厂家
    public static final int     ITEM_VEHICLE_REGISTER_STEERING_TYPE = 73;  // 转向方式
    public static final int     ITEM_VEHICLE_REGISTER_FRONT_TREAD = 74;    // 前轮距
    public static final int     ITEM_VEHICLE_REGISTER_REAR_TREAD = 75;     // 后轮距
    public static final int     ITEM_VEHICLE_REGISTER_TYRE_SIZE = 76;      // 轮胎规格
    public static final int     ITEM_VEHICLE_REGISTER_OBTAIN_WAY = 77;     // 机动车取得方式
    public static final int     ITEM_VEHICLE_REGISTER_DATE_OF_MANUFACTURE = 78; // 制造日期
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_OWNER_ID_TYPE = 65; // 车辆所有人证件类型
    public static final int     ITEM_VEHICLE_REGISTER_VEHICLE_OWNER_ID_NUMBER = 66; // 车辆所有人身份证号／组织机构代码证号／就业登记证号

    public static final int     ITEM_VEHICLE_CERTIFICATION_MODEL_NUMBER = 51;      // 厂定型号编制
    public static final int     ITEM_VEHICLE_CERTIFICATION_DISPLACEMENT = 52;      // 排量
    public static final int     ITEM_VEHICLE_CERTIFICATION_POWER = 53;             // 额定功率／电机功率
    public static final int     ITEM_VEHICLE_CERTIFICATION_MODEL_VIN = 42;       // 车辆识别代号
    public static final int     ITEM_VEHICLE_CERTIFICATION_ENGINE_NUMBER = 43;     // 发动机号码／电机编号
    public static final int     ITEM_VEHICLE_CERTIFICATION_MASS_RATED = 54;             // 整备质量／额定载货量/其他重量
    public static final int     ITEM_VEHICLE_CERTIFICATION_SEATING_CAPACITY = 55;     // 额定载客／温度记录仪中文个数

    /**
     * Shares value 0 with ITEM_ID_NUMBER, so getThePos(0) returns whichever item with id 0 comes
     * first in items.
     */
    public static final int     ITEM_VEHICLE_INVOICE_HAOMA = 0; // 车购税发票号码
    public static final int     ITEM_VEHICLE_INVOICE_ISSUE_DATE = 6; // 车购税发票签发日期
    public static final int     ITEM_VEHICLE_INVOICE_BUYER = 56; // 车购税发票购买者
    public static final int     ITEM_VEHICLE_INVOICE_BUYER_ID = 57; // 车购税发票购买者身份证号
    public static final int     ITEM_VEHICLE_INVOICE_CAR_MODEL = 58; // 车购税发票厂牌型号
    public static final int     ITEM_VEHICLE_INVOICE_CAR_MADE_PLACE = 59; // 车购税发票产地
    public static final int     ITEM_VEHICLE_INVOICE_CERT_ID = 60; // 车购税发票合格证编号
    public static final int     ITEM_VEHICLE_INVOICE_ENGINE_ID = 61; // 车购税发票发动机号码
    public static final int     ITEM_VEHICLE_INVOICE_CAR_VIN = 62; // 车购税发票车辆识别代号
    public static final int     ITEM_VEHICLE_INVOICE_TOTAL_PRICE = 63; // 车购税发票车购税金额
    public static final int     ITEM_VEHICLE_INVOICE_TOTAL_PRICE_DIGITS = 64; // 车购税发票车购税金额数字
    public static final int     ITEM_VEHICLE_INVOICE_DAIMA = 95; // 车购税发票代码
    public static final int     ITEM_VEHICLE_INVOICE_DEALER = 98; // 车购税发票销货单位
    public static final int     ITEM_VEHICLE_INVOICE_TELEPHONE = 94; // 车购税发票销货单位电话
    public static final int     ITEM_VEHICLE_INVOICE_JIDA_DAIMA = 104; // 车购税发票机打代码
    public static final int     ITEM_VEHICLE_INVOICE_JIDA_HAOMA = 105; // 车购税发票机打号码
    public static final int     ITEM_VEHICLE_INVOICE_TAX_RATE = 106; 		 // 车购税发票税率
    public static final int     ITEM_VEHICLE_INVOICE_TAX_AMOUNT = 107; 		 // 车购税发票税额
    public static final int     ITEM_VEHICLE_INVOICE_PRICE_WITHOUT_TAX = 108;        // 车购税发票不含税金额

    public static class ResultCard implements Serializable {
        /**
         * A fixed value keeps serialized ResultCard data readable across builds as long as the
         * fields stay compatible. The items array serializes along with it because ResultItem is
         * itself Serializable.
         */
        private static final long serialVersionUID = 5213024256609219230L;

        /**
         * One entry per recognized line. The array may be null or empty, which getTheLinePos,
         * getThePos and sortResultItem all check before scanning.
         */
        public ResultItem[]       items;
        public int                iLineNum;
        public int                cardType;
        public int                headWidth;
        public int                headHeight;
        public int                headLeft;
        public int                headTop;
        public int                rotAngle;

        /**
         * When items is passed, the ResultItem[] becomes the varargs array itself, so a null array
         * and a zero-length array both give true.
         */
        private boolean isEmptyObjects(Object... objs) {
            return objs == null || objs.length <= 0;
        }

        /**
         * Returns the pLinePos of the first item whose text equals lineStr exactly. It returns
         * null for a null or empty lineStr, for no items, or for no match. The array returned is
         * the item's own, so writing to it changes the item.
         */
        public int[] getTheLinePos(String lineStr) {
            if (!TextUtils.isEmpty(lineStr) && !isEmptyObjects(items)) {
                for (int i = 0; i < items.length; i++) {
                    if (lineStr.equals(items[i].pLineText)) {
                        return items[i].pLinePos;
                    }
                }
            }

            return null;
        }

        public int[] getThePos(int type) {
            if (!isEmptyObjects(items)) {
                for (int i = 0; i < items.length; i++) {
                    // Null entries are skipped. When several items share the type, the earliest in
                    // items wins, so after sortResultItem the topmost, then leftmost, one is
                    // returned.
                    if (items[i] != null && items[i].pLineType == type) {
                        return items[i].pLinePos;
                    }
                }
            }

            return null;
        }

        /**
         * Reorders items by each item's position using CompareValues. A null or empty array is
         * left as it is.
         */
        public void sortResultItem() {
            if (items != null && items.length > 0) {
                List<ResultItem> itemList = new ArrayList<ResultItem>();
                for (ResultItem item : items) {
                    itemList.add(item);
                }
                // Collections.sort is stable, so items at the same x and y keep their previous
                // relative order.
                Collections.sort(itemList, new CompareValues());
                // Passing an array of the same length as before lets toArray fill it directly, so
                // items keeps its length.
                items = itemList.toArray(new ResultItem[items.length]);
            }
        }

        // 按行位置排序：先比较y，再比较x
        private static final class CompareValues implements Comparator<ResultItem> {
            /**
             * Index 1 is compared as y and index 0 as x. With lhs at (50, 10) and rhs at (5, 20),
             * lhs has the smaller y and gets -1, so it sorts first. At an equal y of 10, lhs x 50
             * against rhs x 5 gives 1, so rhs sorts first.
             */
            @Override
            public final int compare(ResultItem lhs, ResultItem rhs) {
                int[] lhsPos = lhs.pLinePos;
                int[] rhsPos = rhs.pLinePos;

                if (lhsPos[1] > rhsPos[1]
                        || (lhsPos[1] == rhsPos[1] && lhsPos[0] > rhsPos[0])) {
                    return 1;
                }
                // Reached only when lhs is not after rhs; an equal x and y count as the same
                // position.
                if (lhsPos[1] == rhsPos[1] && lhsPos[0] == rhsPos[0]) {
                    return 0;
                }
                // Every remaining case has lhs on a higher row, or on the same row and further
                // left.
                return -1;
            }
        }

        @Override
        public String toString() {
            return "ResultCard [items=" + Arrays.toString(items)
                    + ", iLineNum=" + iLineNum + ", cardType=" + cardType
                    + ", headWidth=" + headWidth + ", headHeight=" + headHeight
                    + ", headLeft=" + headLeft + ", headTop=" + headTop
                    + ", rotAngle=" + rotAngle + "]";
        }

    }

    public static class ResultItem implements Serializable {
        private static final long serialVersionUID = 2532693859582227318L;

        /**
         * Item id, compared with the ITEM_ constants by getThePos.
         */
        public int                pLineType;
        public String             pLineTypeString;
        public String             pLineText;
        /**
         * Allocated here as four zeros, so an item whose position is never written sorts as if it
         * were at (0, 0).
         */
        public int[]              pLinePos         = new int[4];

        @Override
        public String toString() {
            return "ResultItem [pLineType=" + pLineType
                    + ", pLineTypeString=" + pLineTypeString + ", pLineText="
                    + pLineText + ", pLinePos=" + Arrays.toString(pLinePos)
                    + "]";
        }

    }

    public static native int  init(String modelPath);

    public static native int initByFD(Context context, FileDescriptor fd, long offset, long length, String filename);

    public static native void destroy();

    /**
     * The caller supplies the ResultCard instance; its items, iLineNum and other fields are what
     * the helpers of ResultCard read afterwards.
     */
    public static native int  recognizeCardJpg(String filename, ResultCard rc);

    public static native int  recognizeCardData(byte[] imagedata, ResultCard rc);

    static {
        // Although it sits after the native declarations, this block still runs during class
        // initialization, which completes before any of the static native methods above can be
        // invoked.
        System.loadLibrary("virecog");
    }

}
