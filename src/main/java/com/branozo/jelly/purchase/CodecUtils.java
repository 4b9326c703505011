/*
 * Byte helpers for purchase data: zlib compress and inflate, gzip inflate, and two reversible byte
 * scramblers. compress and decompress form a pair, while decompressv2 reads gzip streams only.
 */
package com.branozo.jelly.purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class CodecUtils {
    public static byte[] decompress(byte[] data) throws DataFormatException, IOException {
        // The input length is only the starting capacity; the stream grows when the inflated
        // output exceeds it.
        ByteArrayOutputStream baos=new ByteArrayOutputStream(data.length);
        Inflater decompresser = new Inflater();
        try{
            decompresser.setInput(data);
            byte[] buf = new byte[1024];
            long tTime = System.currentTimeMillis();
            while (!decompresser.finished()) {
                long spend = System.currentTimeMillis() - tTime;
                // Input that never reaches the stream's end, such as truncated data, keeps
                // finished() false while inflate returns 0, so this 10-second limit ends the loop
                // with a RuntimeException.
                if(spend>10*1000){
                    throw new RuntimeException("decompress timeout");
                }
                int i = decompresser.inflate(buf);
                baos.write(buf, 0, i);
            }
            return baos.toByteArray();
        }finally{
            try{
                baos.close();
            }catch (IOException e){
                e.printStackTrace();
            }
            try{
                decompresser.end();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static byte[] decompressv2(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        // The gzip header is read here, so data that is not gzip fails with an IOException before
        // any output.
        GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

        byte[] buf = new byte[1024];
        int num = -1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((num = gzipInputStream.read(buf, 0, buf.length)) != -1)
        {
            byteArrayOutputStream.write(buf, 0, num);
        }
        byteArrayInputStream.close();
        gzipInputStream.close();
        byte[] un = byteArrayOutputStream.toByteArray();

        byteArrayOutputStream.close();

        return un;
    }

    public static byte[] compress(byte[] data) throws IOException {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        // finish() marks all input as given, so deflate drains it and finished() turns true after
        // the last block.
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
                data.length);
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int i = compresser.deflate(buf);
            bos.write(buf, 0, i);
        }
        byte[] output = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            compresser.end();
        }catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    public static byte[] en_deCode(byte[] oldBytes) {
        // 0xFF - b, cut to a byte, equals the bitwise complement of b, so applying this twice
        // restores the input. For example, 0x10 gives 0xEF and 0xEF gives 0x10.
        byte[] newBytes = new byte[oldBytes.length];
        for (int i = 0; i < newBytes.length; i++) {
            newBytes[i] = (byte) (0xFF - oldBytes[i]);
        }
        return newBytes;
    }

    public static byte[] en_deCodeV2(byte[] oldBytes, boolean isEncode){
        // The key depends only on the length, which both directions share, and ranges from 0 to
        // 254. For example, 3 bytes give key 3.
        int key = oldBytes.length % 255;
        byte[] newBytes = new byte[oldBytes.length];
        // Both branches use complement and XOR with the same key, and these commute, so decoding
        // undoes encoding. With key 3, 0x10 encodes to 0xEC and 0xEC decodes back to 0x10.
        if (isEncode){
            for (int i = 0; i < newBytes.length; i++) {
                newBytes[i] = (byte) (0xFF - (oldBytes[i] ^ key));
            }
        }
        else {
            for (int i = 0; i < newBytes.length; i++){
                newBytes[i] = (byte) ((0xFF - oldBytes[i]) ^ key);
            }
        }

        return newBytes;
    }
}
