package com.quavidex.btsmartlittedream.utils;

import com.quavidex.btsmartlittedream.bean.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Pinyin of contact names and the spoken-name search of the call feature. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {

    private static ContactInfo contact(String name, String phone) {
        // built as ContactUtils builds the phone book
        return new ContactInfo(name, phone, PinyinUtils.changePinYin(name), PinyinUtils.changeSimilarity(name));
    }

    @Test
    public void pinyinAndInitials() {
        assertEquals("zhangsan", PinyinUtils.getPingYin("张三"));
        // A null name gives "*" rather than throwing.
        assertEquals("*", PinyinUtils.getPingYin(null));
        // Each Chinese character becomes its upper-case initial and Latin letters are kept as they
        // are, so 张三ab gives ZSab.
        assertEquals("ZSab", PinyinUtils.getAlpha("张三ab"));
        // The space is dropped and the result is upper-cased.
        assertEquals("ZHANGSAN", PinyinUtils.changePinYin("张 三"));
        // fuzzy: flat initials become retroflex, front finals become back finals, digits are read
        assertEquals("ZHANGSHANG", PinyinUtils.changeSimilarity("张3"));
        // N and L are folded together, so NI reads as LI.
        assertEquals("LI", new PinyinSimilarity().pinyinFuzzy("NI"));
        // NAN becomes LANG: the initial n goes to l and the final an goes to ang.
        assertEquals("LANG", new PinyinSimilarity().pinyinFuzzy("NAN"));
    }

    @Test
    public void searchFindsExactThenSimilarNames() {
        // getPhone takes an ArrayList, hence the copy.
        ArrayList<ContactInfo> book = new ArrayList<>(Arrays.asList(
                contact("张三", "1001"), contact("李四", "1002"), contact("王五", "1003")));
        ArrayList<ContactInfo> exact = PinyinUtils.getPhone(book, "李四");
        assertEquals(1, exact.size());
        assertEquals("1002", exact.get(0).getPhone());
        // 珊 (shan) sounds like 三 (san)
        ArrayList<ContactInfo> similar = PinyinUtils.getPhone(book, "张珊");
        assertEquals(1, similar.size());
        assertEquals("1001", similar.get(0).getPhone());
        // A name that matches nothing gives an empty list, not null.
        assertEquals(0, PinyinUtils.getPhone(book, "赵六").size());
    }
}
