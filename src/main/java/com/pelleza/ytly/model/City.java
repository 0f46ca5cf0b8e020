/*
 * Tree-shaped region record, where each City can nest child records in Data, plus loading of the
 * whole list from the bundled asset file city_list.txt. getCityList reads the file as one string
 * through readCity and has Gson turn it into a list of City objects. When reading fails, readCity
 * returns null and the list comes back null too.
 */
package com.pelleza.ytly.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class City implements Serializable {
    public int Id;

    public String Name;

    public String ParentId;


    public int Deep;

    public int Auxiliary;

    public List<City> Data;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public static synchronized List<City> getCityList(Context context){
        Gson gson=new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds City objects rather than maps.
        Type type=new TypeToken<ArrayList<City>>(){}.getType();
        return gson.fromJson(readCity(context), type);
    }

    //读取assets目录下的city_list.txt文件
    public static String readCity(Context context) {
        try {
            InputStream in = context.getResources().getAssets().open("city_list.txt");
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            // The bytes are decoded with the platform default charset.
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, which is printed and then swallowed.
        return null;
    }
}
