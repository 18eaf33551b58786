/*
 * Decides whether the device looks rooted by combining four probes: a file check for su in fixed
 * directories, a file check for a Superuser package under /system/app, running which for su
 * through CommandRunner, and actually starting su and asking it to exit. isRooted returns true as
 * soon as any probe succeeds, and short-circuit evaluation means the probes that spawn processes
 * run only when both file checks find nothing. Each probe turns its own failures into false rather
 * than throwing.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootDetector {

    private static String TAG = RootDetector.class.getName();

    public boolean isRooted() {
        // File checks run first; canRunSu runs last since it starts su and waits for it to exit.
        return checkSuCommand() || hasSuperuserApk() || hasSuBinary() || canRunSu();
    }

    private static boolean checkSuCommand() {
        return binaryExists("su");
    }

    /**
     * Returns true at the first directory holding a file of that exact name; paths are joined by
     * plain concatenation, so binary must be a bare name such as "su" with no leading slash. Only
     * existence is tested, not whether the file can be executed.
     */
    public static boolean binaryExists(String binary) {
        String[] locations = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };

        boolean exists = false;
        for (String where : locations) {
            if (new File(where + binary).exists()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private boolean hasSuperuserApk() {
        try {
            // Any exception from the file check, such as one raised by a security manager, counts
            // as not found.
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * execute returns null only when the which process cannot be started. An empty output list
     * means no su was found and does not count here.
     */
    private boolean hasSuBinary(){
        ArrayList<String> args = CommandRunner.execute(CommandRunner.ShellCommand.check_su_binary);
        // Any output line counts, so a single line such as "/system/xbin/su" gives true.
        return args != null && !args.isEmpty();
    }

    /**
     * Starts su, writes "exit 0" to its stdin and waits for it; true only if the process exits
     * with code 0. If su cannot be started, exec throws IOException, and any nonzero exit is
     * thrown and caught, so both give false. destroy in finally ends the process on every path.
     */
    public static boolean canRunSu(){
        Process process = null;
        boolean result = false;
        try {
            process = Runtime.getRuntime().exec(new String[] {"su"});

            // The newline that runCommand appends makes the shell run the command, so su can end
            // instead of waiting for more input.
            runCommand(process, "exit 0", true);

            int result1 = process.waitFor();
            if(result1 != 0){
                throw new Exception("Root check result with exit command " + result1);
            }

            result = true;
        }
        catch(IOException e)
        {
            result = false;
        }
        catch (Exception exp){
            result = false;
        } finally{
            if(process!=null){
                process.destroy();
            }
        }
        return result;
    }


    /**
     * Writes one command line to the process, then does a single non-blocking check of stderr and
     * then stdout, reading at most 1024 bytes from each only if bytes are already available;
     * output that arrives later is not read here. Whatever is read is logged.
     */
    private static String runCommand(Process process, String command, boolean throwExpWhenErr) throws Exception{
        byte[] byteArray = new byte[1024];
        process.getOutputStream().write((command+"\n").getBytes());
        process.getOutputStream().flush();
        int readBytesCount = 0;

        if(process.getErrorStream().available() > 0){
            readBytesCount = process.getErrorStream().read(byteArray);
            if(readBytesCount > 1){
                Log.e(TAG, new String(byteArray, 0,readBytesCount));
                if(!throwExpWhenErr)
                    throw new Exception(new String(byteArray, 0,readBytesCount));
            }
        }
        if(process.getInputStream().available() > 0){
            readBytesCount = process.getInputStream().read(byteArray);
            Log.i(TAG, new String(byteArray, 0,readBytesCount));
        }

        return new String(byteArray);
    }


    public static class CommandRunner{

        private static String TAG = CommandRunner.class.getName();

        // Runs the command and collects its output lines; null if it cannot be started
        public static ArrayList<String> execute(ShellCommand command){

            Process process = null;
            ArrayList<String> args = new ArrayList<String>();

            try {
                // exec with an argument array runs the program directly, without a shell.
                process = Runtime.getRuntime().exec(command.args);
            } catch (Exception e) {
                args = null;
                return args;
            }



            new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String InputLine;
            try {
                // Reads stdout until the process closes it, so this blocks until which exits or
                // closes its output; a read error returns the lines gathered so far.
                while ((InputLine = bufferedReader.readLine()) != null) {
                    args.add(InputLine);
                }
            } catch (Exception e) {
                return args;
            } finally {
                // Runs on both the normal and the error return, so the process is ended once
                // reading stops.
                process.destroy();
            }



            return args;
        }

        public enum ShellCommand{
            /**
             * The absolute path to which is used directly; if no file is there, exec throws and
             * execute returns null.
             */
            check_su_binary(new String[] {"/system/xbin/which", "su"});

            String[] args;
            private ShellCommand(String[] args){
                this.args = args;
            }
        }

    }

}
