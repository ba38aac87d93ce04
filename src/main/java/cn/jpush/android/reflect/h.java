/*
 * Calls a public method on an object by reflection, making it accessible only for the call and
 * restoring the flag afterwards, then rethrows any failure unchecked.
 */
package cn.jpush.android.reflect;

import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class h {

  /**
   * 反射调用方法，调用期间临时放开访问权限，调用结束后恢复原来的访问权限
   */
  public static Object a(Object target, String methodName, Class<?>[] argsClass, Object[] args) {
    Throwable mThrowable = null;
    Method method;
    Object obj = null;

    try {
      // A null array counts as length zero, so null and empty are treated the same.
      if ((args != null ? args.length : 0) != (argsClass != null ? argsClass.length : 0)) {
        throw new IllegalArgumentException("argClasses' size is not equal to args' size");
      }

      // getMethod finds only public methods, inherited ones included.
      method = target.getClass().getMethod(methodName, argsClass);
      boolean isAccessible = method.isAccessible();
      if(!isAccessible){
        method.setAccessible(true);
      }

      try{
        obj = method.invoke(target, args);
      }catch (Exception e){
        // The exception is held so the accessible flag is restored before it propagates.
        mThrowable = e;
      }

      if(!isAccessible){
        method.setAccessible(false);
      }

      if(mThrowable != null){
        // Failures inside the target arrive wrapped in InvocationTargetException.
        throw mThrowable;
      }

    } catch (Throwable e) {
      throw rethrow$(e);
    }
    return obj;
  }

  // 原样抛出受检异常，无需包装
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The erased cast lets checked exceptions escape undeclared, so this never returns.
    throw (T) thrown;
  }
}
