package app.support;

import java.util.Random;

/**
 * RandomDigits
 * Generates a string of random digits that does not start with 0.
 */
public class RandomDigits
{
    public static String generate(int length)
    {
        Random ran = new Random();
        String str = "";
        int n;
        for (int i=0; i<length; i++)
        {
            n = ran.nextInt();
            // nextInt() can be negative, so the remainder falls in -9..9; abs folds it into 0..9.
            n = n % 10;
            n = Math.abs(n);
            str += n;
        }
        // length must be at least 1, or substring throws.
        String _1stCharStr = str.substring(0, 1);
        if (_1stCharStr.equals("0"))
            str = "1" + str.substring(1);

        return str;
    }

}
