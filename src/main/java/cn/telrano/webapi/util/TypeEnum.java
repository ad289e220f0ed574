/*
 * Four scope codes, 1 to 4. contains reports whether an integer matches one of them; null gives
 * false.
 */
package cn.telrano.webapi.util;

public enum  TypeEnum {
    Total(1),Floor(2),Shop(3),Entry(4);
    private Integer type;
    TypeEnum(Integer type){
        this.type = type;
    }
    public static boolean contains(Integer arg){
        for(TypeEnum e: TypeEnum.values()){
            if(e.type.equals(arg)){
                return true;
            }
        }
        return false;
    }
}
