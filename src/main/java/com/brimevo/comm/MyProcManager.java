package com.brimevo.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.system.Os;
import android.system.OsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProcManager {
    public static class TaskBean {
        public int pid;
        public long memSize;
        public String packname;
        public String userid;
    }

    public MyProcManager(Context ctx) {

    }

    /**
     * 获取当前运行的进程信息
     */
    public static List<TaskBean> getRunningProcesss(Context ctx, List<String> procs) {
        List<TaskBean> tasks = new ArrayList<TaskBean>();
        File root_proc_path = new File("/proc");
        TaskBean task = null;

        for (File file : root_proc_path.listFiles()) {
            if (file.isDirectory()) {
                try {
                    int pid = Integer.parseInt(file.getName());

                    task = new TaskBean();
                    task.pid = pid;
                    task.packname = getPackageName(task.pid);

                    if (task.packname != null && !task.packname.isEmpty()) {
                        task.packname = task.packname.toLowerCase(Locale.ENGLISH);

                        // 假如指定了进程列表, 就直接读取, 否则在这里过滤掉系统进程
                        if (procs != null) {
                            for (String s : procs) {
                                if (task.packname.indexOf(s) >= 0) {
                                    tasks.add(task);
                                    break;
                                }
                            }
                        }
                        else {
                            // 在这里过滤掉系统进程 (com.android. 除设置外, 以及 com.hisilicon.)
                            if ((task.packname.indexOf("com.android.") == 0 && !task.packname.equals("com.android.settings")) ||
                                    task.packname.indexOf("com.hisilicon.") == 0) {
                                continue;
                            }
                            tasks.add(task);
                        }
                    }
                } catch (Exception e) {
                    // 因为不是pid就会出错, 所以在这里获取异常, 但不处理
                }
            }
        }

        return tasks;
    }

    /**
     * 获取进程名称
     */
    public static String getPidName(int pid) {
        String pidName = null;
        try {
            Pattern p = Pattern.compile("^[a-z]{1}[a-z.]*[.|:]{1}[a-z]*");
            pidName = readFileByByte(new File(String.format(Locale.ENGLISH, "/proc/%d/cmdline", pid).trim()));
            Matcher m = p.matcher(pidName);
            if (m.find()) {
                pidName = m.group(0);
            }
        } catch (IOException e) {
            LogUnit.printStackTrace(e);
        }

        return pidName.replace("\u0000", "");
    }

    /**
     * 从/proc/pid/statm 文件中获取进程所占用的内存
     * The statm file provides information about memory usage, measured
     * in pages.  The columns are:
     * <p>
     * size       total program size (same as VmSize in status)
     * resident   resident set size (inaccurate; same as VmRSS in status)
     * share      shared pages (from shared mappings)
     * text       text (code)
     * lib        library (unused in Linux 2.6)
     * data       data + stack
     * dt         dirty pages (unused in Linux 2.6)
     */
    public static String getStatmContent(int pid) {
        String statmContent = null;
        File statFile = new File(String.format(Locale.ENGLISH, "/proc/%d/statm", pid));
        try {
            statmContent = readFileByByte(statFile);
        } catch (IOException e) {
            LogUnit.printStackTrace(e);
        }

        return statmContent;
    }

    /**
     * 获取程序所占内存
     */
    public static long getSize(int pid) {
        String statmContent = getStatmContent(pid);
        String[] statmInfo = statmContent.split("\\s+");

        return Long.parseLong(statmInfo[0]) * Os.sysconf(OsConstants._SC_PAGESIZE);
    }

    /**
     * 获取程序所占内存
     */
    public static long getResidentSize(int pid) {
        String statmContent = getStatmContent(pid);
        String[] statmInfo = statmContent.split("\\s+");

        return Long.parseLong(statmInfo[1]) * Os.sysconf(OsConstants._SC_PAGESIZE);
    }

    /**
     * 获取程序的包信息
     */
    public static PackageInfo getPackageInfo(Context ctx, int pid, int flag) throws PackageManager.NameNotFoundException {
        String pkg = MyProcManager.getPackageName(pid);
        return ctx.getPackageManager().getPackageInfo(pkg, flag);
    }

    /**
     * 获取包名
     */
    public static String getPackageName(int pid) {
        String packageName = getPidName(pid);
        return packageName.split(":")[0];
    }

    /**
     * 以字符为单位读取文件的第一行
     */
    private static String readFileBySingleCharStream(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        return br.readLine();
    }

    /**
     * 以字节为单位读取文件 (最多1024字节)
     */
    private static String readFileByByte(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        int b;
        byte[] buf = new byte[1024];
        int n = 0;
        while (n < buf.length && (b = in.read()) != -1) {
            buf[n] = (byte) b;
            n++;
        }
        in.close();
        return new String(buf, 0, n);
    }
}
