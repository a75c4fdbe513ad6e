/*
 * Persists app state on the device: the logged-in user, a saved phone number, notification
 * switches, a first-start flag and small key/value cookies. Most values go through saveObject and
 * getObject, which Java-serialize one object per file in the app's private files directory.
 * saveObjectExt and getObjectExt layer JSON strings on top of those two methods. The user record
 * in user.dat is cached in the static mLoginfo, and every non-null save also refreshes
 * AppUtil.TokenParams from its client key. Cookies live in the SharedPreferences file cookie_file,
 * while saveFile and getFile use the directory from AppUtil.getStoragePathFiles().
 */
package com.syvotix.cfph.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.model.LoginUserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class LocalStorage {
    /**
     * Cached user shared by all static methods; it is null until loaded from user.dat and again
     * after logout, and nothing synchronizes access to it.
     */
    static LoginUserBean mLoginfo;

    /**
     * 是否已经登录
     *
     * @return
     */
    public static boolean isLoginAuth() {
        // Login is judged only by a non-empty user id, so the first call may load and re-save
        // user.dat through getLoginInfo.
        return !StringUtil.isEmpty(getUserID());
    }

    /**
     * 保存登陆手机号
     *
     * @param UserPhone
     * @return
     */
    public static boolean setLoginPhone(String UserPhone) {
        return saveObject(UserPhone, "LoginPhone.dat");
    }

    public static String getLoginPhone() {
        return (String) getObject("LoginPhone.dat");
    }


    /**
     * 设置声音提示状态
     *
     * @param isenable
     * @return
     */
    public static boolean enableVoice(boolean isenable) {
        return saveObject(isenable, "noticeVoice.ini");
    }

    /**
     * 是否允许声音提示
     *
     * @return
     */
    public static boolean isVoiceEnabled() {
        Object obj = getObject("noticeVoice.ini");
        // A missing file means the switch was never set or a bad read deleted it, and both cases
        // count as enabled.
        return obj != null ? (boolean) obj : true;
    }


    /**
     * 设置震动状态
     *
     * @param isenable
     * @return
     */
    public static boolean enableVibrate(boolean isenable) {
        return saveObject(isenable, "noticeVibrate.ini");
    }


    /**
     * 是否允许震动
     *
     * @return
     */
    public static boolean isVibrateEnabled() {
        Object obj = getObject("noticeVibrate.ini");
        return obj != null ? (boolean) obj : true;
    }

    /**
     * 更新用户登陆信息部分字段
     *
     * @return
     */
    public static boolean updateLoginInfo(LoginUserBean entity) {
        // getLoginInfo fills mLoginfo from disk when it is not cached, so a non-null result here
        // means mLoginfo holds the saved bean used in the merge below.
        if (getLoginInfo() != null) {
            // Merge rule: fields set in entity overwrite the saved ones (read from user.dat when
            // not yet cached), and fields that fastjson leaves out of entity's JSON (nulls, by
            // default) keep their saved values. For example, saved {userId:"7", clientKey:"k"}
            // plus entity {nickName:"n"} gives all three fields.
            JSONObject jsonOne = JsonUtil.parseObject(JsonUtil.toJSONString(mLoginfo));
            JSONObject jsonTwo = JsonUtil.parseObject(JsonUtil.toJSONString(entity));
            JSONObject jsonThree = new JSONObject();
            jsonThree.putAll(jsonOne);
            jsonThree.putAll(jsonTwo);
            mLoginfo = JsonUtil.parseObject(jsonThree.toJSONString(), LoginUserBean.class);
        } else {
            // With no saved user, the given bean becomes the whole record without any merging.
            mLoginfo = entity;
        }
        return saveLoginInfo(mLoginfo);
    }

    /**
     * 保存用户登陆信息，如果传null表示注销
     *
     * @return
     */
    public static boolean saveLoginInfo(LoginUserBean entity) {
        // Clearing the cache first means a null entity leaves mLoginfo null, which makes
        // isLoginAuth false right away.
        mLoginfo = null;
        if (entity != null) {
            mLoginfo = entity;
            // TokenParams is replaced only when a non-empty clientKey is present. Beans without a
            // key leave the previous TokenParams as they are; logout drops them.
            if (!StringUtil.isEmpty(mLoginfo.getClientKey())) {
                AppUtil.TokenParams = new HashMap<>();
                AppUtil.TokenParams.put("clientKey", mLoginfo.getClientKey());
            }
        }else{
        	LogUtil.i("==============>LocalCookie saveLoginInfo:==============>null");
        	// On logout the token parameters are dropped too, so later requests carry no
        	// clientKey.
        	AppUtil.TokenParams = null;
        }
        // A null entity reaches saveObjectExt, which stores an empty string instead of deleting
        // user.dat; getObjectExt later reads that empty string as no user.
        return saveObjectExt(entity, "user.dat");
    }

    /**
     * 获取当前用户的登录信息
     *
     * @return
     */
    public static LoginUserBean getLoginInfo() {
        if (mLoginfo == null) {
            // The file holds JSON text written by saveObjectExt; if parsing fails, getObjectExt
            // deletes the file and returns null.
            mLoginfo = getObjectExt("user.dat", LoginUserBean.class);
            // Re-saving rebuilds AppUtil.TokenParams from the stored clientKey after a restart, at
            // the cost of rewriting user.dat.
            if (mLoginfo != null)//如果没有登录信息就不设置了
                saveLoginInfo(mLoginfo);

            // mLoginfo = null if no object!!!
        }
        return mLoginfo;
    }

    /**
     * 获取当前用户id
     *
     * @return
     */
    public static String getUserID() {
        // Returns an empty string when nobody is logged in, and the bean's own value, possibly
        // null, otherwise.
        String uid = "";
        LoginUserBean bean = getLoginInfo();
        if (bean != null)
            uid = bean.getUserId();
        return uid;
    }


    /**
     * 标志：App第一次启动
     */
    public static void setFirstStart() {
        // Any non-empty string marks the flag, so getFirstStart stays true only while the file is
        // absent or empty.
        saveObject("isFirstStart", "FirstStart.ini");
    }

    /**
     * 获取App是否第一次启动
     *
     * @return
     */
    public static boolean getFirstStart() {
        String str = (String) getObject("FirstStart.ini");
        return StringUtil.isEmpty(str);
    }


    /**
     * 保存cookie
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean setCookie(String key, String value) {
        if (key != null) {
            // MODE_MULTI_PROCESS makes the preferences reload across processes, and commit writes
            // synchronously but its result is ignored, so a non-null key always returns true.
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = cookie.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取cookie
     *
     * @param key
     * @return
     */
    public static String getCookie(String key) {
        if (key != null) {
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // A null key and a missing key both give an empty string, so callers cannot tell them
            // apart.
            return cookie.getString(key, "");
        } else {
            return "";
        }
    }

    public static boolean setCookieInt(String key, int value) {
        if (key != null) {
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = cookie.edit();
            editor.putInt(key, value);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 both for a null key and for a key that was never set.
     */
    public static int getCookieInt(String key) {
        int i = 0;
        if (key != null) {
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            i = cookie.getInt(key, 0);
        }
        return i;
    }

    public static boolean setCookieB(String key, boolean value) {
        if (key != null) {
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = cookie.edit();
            editor.putBoolean(key, value);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false both for a null key and for a key that was never set.
     */
    public static boolean getCookieB(String key) {
        boolean b = false;
        if (key != null) {
            SharedPreferences cookie = AppUtil.getAppContext().getSharedPreferences("cookie_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            b = cookie.getBoolean(key, false);
        }
        return b;
    }

    /**
     * 存到内部
     *
     * @param entity
     * @param txtName
     * @return
     */
    public static boolean saveObjectExt(Object entity, String txtName) {
        String str = "";
        // Without this default, a null entity would reach saveObject as null and delete the file;
        // here it becomes an empty string that is written instead.
        if (entity != null) str = JsonUtil.toJSONString(entity);
        return saveObject(str, txtName);
    }

    /**
     * 内部读取JSON，并解析成T对象！
     *
     * @param txtName
     * @param type
     * @return
     */
    public static <T> T getObjectExt(String txtName, TypeReference<T> type) {
        T t = null;
        try {
            String str = (String) getObject(txtName);
            if (!StringUtil.isEmpty(str))
                t = JsonUtil.parseObject(str, type);
        } catch (Exception e) {
            e.printStackTrace();
            saveObject(null, txtName);
        }
        return t;
    }

    /**
     * 内部读取JSON，并解析成T对象！
     *
     * @param txtName
     * @param clazz
     * @return
     */
    public static <T> T getObjectExt(String txtName, Class<T> clazz) {
        T t = null;
        try {
            String str = (String) getObject(txtName);
            if (!StringUtil.isEmpty(str))
                t = JsonUtil.parseObject(str, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            saveObject(null, txtName);
        }
        return t;
    }

    /**
     * 保存对象，当传null时删除文件
     *
     * @param entity
     * @param txtName
     * @return
     */
    public static <T> boolean saveObject(T entity, String txtName) {
        FileOutputStream out = null;
        ObjectOutputStream objectOut = null;
        if (entity == null) {
            // deleteFile returns false when the file did not exist, so a logout-style null save
            // can report false without any error.
            return AppUtil.getAppContext().deleteFile(txtName);
        } else {
            try {
                // openFileOutput replaces any existing content; an entity that is not Serializable
                // throws inside writeObject, which is caught and returns false.
                out = AppUtil.getAppContext().openFileOutput(txtName, Context.MODE_MULTI_PROCESS);
                objectOut = new ObjectOutputStream(out);
                objectOut.writeObject(entity);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                    if (objectOut != null) objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }


    /**
     * 保存对象
     *
     * @param entity
     * @param txtName
     * @return
     */
    public static <T> boolean saveFile(T entity, String txtName) {
        FileOutputStream out = null;
        ObjectOutputStream objectOut = null;
        if (entity == null) {
            // The name is appended directly to the storage path, so txtName must carry any
            // separator the path needs.
            return FileUtils.deleteFile(AppUtil.getStoragePathFiles() + txtName);
        } else {
            try {
                // Each call overwrites the whole file with a single serialized object, just as
                // saveObject does in the private directory.
                out = new FileOutputStream(AppUtil.getStoragePathFiles() + txtName);
                objectOut = new ObjectOutputStream(out);
                objectOut.writeObject(entity);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                    if (objectOut != null) objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * 获取对象
     *
     * @param txtName
     * @return
     */
    public static <T> T getFile(String txtName) {
        Object object = null;
        FileInputStream in = null;
        ObjectInputStream objectIn = null;
        try {
            // Unlike getObject, failures here are swallowed silently and the unreadable file is
            // kept, so the same bad file fails again on every read.
            if (FileUtils.isExists(AppUtil.getStoragePathFiles() + txtName)) {
                in = new FileInputStream(AppUtil.getStoragePathFiles() + txtName);
                if (in != null) {
                    objectIn = new ObjectInputStream(in);
                    object = objectIn.readObject();
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (objectIn != null) {
                    objectIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        // The cast is unchecked, so a wrong type only fails as a ClassCastException where the
        // caller assigns the result.
        return (T) object;
    }

    /**
     * 读取对象
     *
     * @param txtName
     * @return
     */
    public static <T> T getObject(String txtName) {
        Object object = null;
        FileInputStream in = null;
        ObjectInputStream objectIn = null;
        File file = null;
        try {
            // getFileStreamPath resolves to the same private directory that openFileOutput and
            // deleteFile use in saveObject.
            file = AppUtil.getAppContext().getFileStreamPath(txtName);// 文本路径和名字
            if (file.exists()) {
                in = new FileInputStream(file);
                if (in != null) {
                    objectIn = new ObjectInputStream(in);
                    object = objectIn.readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting an unreadable file, for example one written by an incompatible class, makes
            // the next read return null instead of failing again.
            file.delete();//读取旧缓存不成功则删除旧文件
        } finally {
            try {
                // Closing the object stream also closes the underlying file stream, so the second
                // close below is a harmless repeat.
                if (objectIn != null) {
                    objectIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null when the file is missing or unreadable; a caller that casts this to a
        // primitive, as isVoiceEnabled does, must check for null first.
        return (T) object;
    }
}
