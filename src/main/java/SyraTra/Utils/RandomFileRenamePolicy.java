package SyraTra.Utils;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;
import java.util.Date;

/**
 * 随机命名文件<br>
 * 实现 FileRenamePolicy 的 rename 方法，以当前时间重命名文件来解决文件重名问题
 */
public class RandomFileRenamePolicy implements FileRenamePolicy{ 
    /**
     * The new name is the current time in milliseconds plus the text from the last dot, so
     * "a.tar.gz" keeps only ".gz". While that name is taken, the next millisecond is tried.
     */
    public File rename(File f){
    	String ext;
        int lastDot = f.getName().lastIndexOf(".");
        long time = new Date().getTime();
        if (lastDot != -1){
            ext = f.getName().substring(lastDot);
        } else {
        	ext = "";
        }
        // 以时间戳作为新文件名，保留扩展名
        File newfile = new File(f.getParent(), time + ext);
        while (newfile.exists())
            newfile = new File(f.getParent(), (++time) + ext);
        return newfile;

    }
    
}
