package com.norlano.lw.nexus4dots.util;

import android.content.Context;

import com.norlano.inappbilling.utils.AESObfuscator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EncryptedResources {

    
    
    static AESObfuscator createObfuscator()
    {
        String k1 = new String(xorDecode( new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } )).substring(0, 20);
        return new AESObfuscator(k1.getBytes(),
                new String(xorDecode( new byte[] { } )),
                new String(xorDecode( new byte[] { } )));
    }
    
    /**
     * A line that fails to decrypt still adds its newline, so the output keeps the resource's line
     * count; every line, including the last, ends in '\n'. A read error returns null instead of
     * partial text.
     */
    public static String readEncryptedResource(Context ctx, int resourceId) {
        
        String key = new String(xorDecode( new byte[] { } ));

        AESObfuscator obfuscator = createObfuscator(); 

        StringBuilder body = new StringBuilder();
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        String nextLine;
        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                try {
                    body.append(obfuscator.unobfuscate(nextLine, key));
                } catch (Exception e) {
                    // a line that cannot be decrypted is left out
                }
                body.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return body.toString();
    }

    
    /**
     * XORs each byte with the pass array, repeating it cyclically, and writes the result back into
     * the input array, which is also returned.
     */
    private static byte[] xorDecode(byte[] input)
    {
        byte[] pass = new byte[]{ 0 };
        for(int i=0; i< input.length; i++)
        {
            input[i] = (byte) (input[i] ^ pass[i%pass.length]);
        }
        return input;
    }
    
}
