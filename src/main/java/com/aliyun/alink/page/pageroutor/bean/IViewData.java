/*
 * Contract for view items. Each Type constant carries a fixed int code that valueOf(int) maps back
 * to the constant.
 */
package com.aliyun.alink.page.pageroutor.bean;

public interface IViewData {
    enum Type{
        Unsupported(-1),
        View_TopBar(10),
        Air_Weather(20),
        Device_Default(30),
        Device_Cmd(31),
        Scene_QuickStart(40),
        Scene_Timer(41),
        Scene_Recommend(42),
        Scene_Hint(43),
        ;
        public final int value;
        Type(int value){
            this.value=value;
        }
        /**
         * Searches values() in order. A code that matches no constant, such as 99, returns
         * Unsupported instead of throwing.
         */
        public static Type valueOf(int value) {
            Type t=Unsupported;
            for(Type cur:Type.values()){
            if(cur.value==value){
                t=cur;
                break;
            }
        }
         return t;
        }
    }
    Type getType();
}
