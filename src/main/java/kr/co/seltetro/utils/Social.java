/*
 * Keeps one Social implementation in a static field that Init sets and GetInstance returns as
 * Object; subclasses perform the account actions and send results to native code through the two
 * native methods.
 */
package kr.co.seltetro.utils;

public abstract class Social {
    public native static void NativeMyInfo(String myInfo);
    public native static void NativeFriendInfo(String friendInfo);
    
    protected static Social mInstance = null;
    
    public static void Init(Social instance){
        mInstance = instance;
    }
    
    public static Object GetInstance(){
        return mInstance;
    }
    
    public abstract void Login();
    public abstract void Withdrawal();
    public abstract void GetMyInfo();
    public abstract void GetFriendsInfo();
    public abstract void Logout();
}
