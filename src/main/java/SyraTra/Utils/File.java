/*
 * Reads a whole text file into one string and writes one string to a file, and also returns the
 * text after the last dot of a path. read decodes through a UnicodeReader using the encoding
 * field, while write always uses UTF-8. Both read and write print exceptions and return normally
 * instead of throwing.
 */
package SyraTra.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;


/**
 * Within this package the simple name File refers to this class, which is how Export reaches
 * File.write.
 */
public class File {
/// <summary>
    /// 読み出しと書き込みの処理をするためのストリーム
    /// </summary>
    /// <remarks>
    /// <para>ＵＲＬの指定されたファイルを全て読み出したり、文字列を全てファイルに書き込みます。</para>
    /// <para>(特に指定しない場合は、utf-8でテキストファイルとして読み込みます。)</para>
    /// </remarks>
    
         public static String encoding = "UTF-8";

        /// <summary>
        /// URLが指定されたファイルを読み出します。
        /// </summary>
        /// <param name="url">対象ファイルのURL</param>
        /// <returns>読み出したデータ</returns>
        public static String read(String url)
        {
            StringBuffer fileContent = new StringBuffer();

            try (
                    FileInputStream input = new FileInputStream(url);

                    BufferedReader reader = new BufferedReader(new UnicodeReader(input, encoding))) {
                    
                    // readLine strips line terminators and lines are appended with no separator,
                    // so a file holding "a", newline, "b" reads back as "ab".
                    String line = reader.readLine(); // 一行読み込む  
                    while (line != null) // 行が無くなるまで繰り返す  
                    {  
                          fileContent.append(line);  
                          
                          line = reader.readLine(); // 次の行を読む  
                    }
                 
                } catch ( Exception e ) {
                            // On failure the text read so far is returned, which is empty if the
                            // file could not be opened.
                            e.printStackTrace();
                }
            return fileContent.toString();

               
        }

        public static void write(String url,String content)
        {
            //覆盖方式写入
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(url),"UTF-8"))
            {
              writer.write(content);
              writer.flush();
            }
            catch (IOException e)
            {

               e.printStackTrace();
            }
          
        }
        
        /**
         * Splits on literal dots and returns the last piece, so "out/plan.xml" gives "xml", a path
         * without a dot is returned whole, and "plan." gives "plan" because split drops trailing
         * empty pieces.
         */
        public static String getFileName(String url)//返回最后一个.之后的部分
        {
            String[] ss =  url.split("\\.");//以.来分割
            return ss[ss.length-1];//返回最后一项
        }


}
