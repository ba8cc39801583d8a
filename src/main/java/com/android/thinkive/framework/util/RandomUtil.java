package com.android.thinkive.framework.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/** Random picks among configured addresses. */
public class RandomUtil {

    private static final Random RANDOM = new Random();

    /** A random index in [0, size). */
    public static int getRandom(int size) {
        return size <= 0 ? 0 : RANDOM.nextInt(size);
    }

    /** The numbers [from, to) in random order, each once. */
    public static ArrayList<Integer> getRandomWithoutRepe(int from, int to) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = from; i < to; i++) {
            list.add(i);
        }
        Collections.shuffle(list, RANDOM);
        return list;
    }
}
