package cn.zaldarix.app.bean;

public class City {
    public String cityName;
    /** The city's name in pinyin; its first letter files the city under a letter. */
    public String pinyin;

    /** The upper-case first letter of the pinyin, '#' when there is none. */
    public char getLetter() {
        return pinyin == null || pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
    }
}
