package com.pelleza.ytly.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * City of the picker and of location. Id is the area code also stored as SelectCityCode (e.g.
 * 110000), code the city code the location SDK reports (e.g. "131"), PinYinSimple the upper-case
 * pinyin initials ("BJ"). The city list is the CITYS table below.
 */
public class LocatedCity {
    public int Id;
    public String Name;
    public String PinYinSimple;
    public String code;

    // 定位城市编码,行政区划代码,城市名,拼音首字母
    private static final String CITYS = "131,110000,北京市,BJ;289,310000,上海市,SH;332,120000,天津市,TJ;"
            + "132,500000,重庆市,CQ;257,440100,广州市,GZ;340,440300,深圳市,SZ;75,510100,成都市,CD;"
            + "218,420100,武汉市,WH;179,330100,杭州市,HZ;315,320100,南京市,NJ;233,610100,西安市,XA;"
            + "158,430100,长沙市,CS;268,410100,郑州市,ZZ;58,210100,沈阳市,SY;48,230100,哈尔滨市,HEB;"
            + "53,220100,长春市,CC;288,370100,济南市,JN;236,370200,青岛市,QD;167,210200,大连市,DL;"
            + "194,350200,厦门市,XM;300,350100,福州市,FZ;224,320500,苏州市,SZ;104,530100,昆明市,KM;"
            + "146,520100,贵阳市,GY;261,450100,南宁市,NN;125,460100,海口市,HK;121,460200,三亚市,SY;"
            + "36,620100,兰州市,LZ;66,630100,西宁市,XN;360,640100,银川市,YC;92,650100,乌鲁木齐市,WLMQ;"
            + "100,540100,拉萨市,LS;321,150100,呼和浩特市,HHHT;150,130100,石家庄市,SJZ;176,140100,太原市,TY;"
            + "127,340100,合肥市,HF;163,360100,南昌市,NC;180,330200,宁波市,NB;317,320200,无锡市,WX;"
            + "140,440400,珠海市,ZH;119,441900,东莞市,DG;138,440600,佛山市,FS";

    /**
     * All cities keyed by code; a new map on every call.
     */
    public static Map<String, LocatedCity> getMapCity() {
        Map<String, LocatedCity> map = new HashMap<>();
        for (String item : CITYS.split(";")) {
            String[] s = item.split(",");
            LocatedCity city = new LocatedCity();
            city.code = s[0];
            city.Id = Integer.parseInt(s[1]);
            city.Name = s[2];
            city.PinYinSimple = s[3];
            map.put(city.code, city);
        }
        return map;
    }

    /**
     * null for an unknown code.
     */
    public static LocatedCity getCityByCode(String code) {
        return getMapCity().get(code);
    }

    /**
     * Sorts list by PinYinSimple and returns, per first letter, the index of its first city.
     */
    public static Map<Character, Integer> sort(ArrayList<LocatedCity> list) {
        Collections.sort(list, new Comparator<LocatedCity>() {
            @Override
            public int compare(LocatedCity o1, LocatedCity o2) {
                return o1.PinYinSimple.compareTo(o2.PinYinSimple);
            }
        });
        Map<Character, Integer> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            char c = list.get(i).PinYinSimple.charAt(0);
            if (!map.containsKey(c)) {
                map.put(c, i);
            }
        }
        return map;
    }
}
