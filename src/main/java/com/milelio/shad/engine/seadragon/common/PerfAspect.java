/*
 * Times method calls with MaxPerformanceHelper sessions while performance tracking is on. One
 * pointcut matches every method under the seadragon engine package tree, the other only public
 * methods under the mdrs api tree; the two trees do not overlap, so no method gets both advices.
 * Each advice names its session from the abbreviated class and method, runs the method, and ends
 * the session in finally, so it closes even when the method throws. With tracking off, calls
 * proceed with no session.
 */
package com.milelio.shad.engine.seadragon.common;

import com.milelio.shad.engine.common.performance.MaxPerformanceHelper;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 性能计时切面
 */
@Aspect
public class PerfAspect {

    @Around("defaultExecute()")
    public Object weaveJoinPoint(ProceedingJoinPoint pjp) throws Throwable {
        // The flag is read on every call, so turning tracking on or off affects the next
        // intercepted method.
        if(MaxPerformanceHelper.getPerfEnable()) {
            MethodSignature signature = (MethodSignature) pjp.getSignature();
            // For method run on com.milelio.X the name is "c.m.X#run"; the returned token is what
            // endSession needs to close this session.
            int token = MaxPerformanceHelper.beginSession("%s#%s", getAbbreviatedName(signature.getDeclaringType()), signature.getName());
            try {
                return pjp.proceed();
            } finally {
                MaxPerformanceHelper.endSession(token);
            }
        }
        return pjp.proceed();
    }
    /**
     * 会话名中附带前两个 String 类型的参数
     */
    @Around("facadeExecute()")
    public Object facadeWeaveJoinPoint(ProceedingJoinPoint pjp) throws Throwable {
        if (MaxPerformanceHelper.getPerfEnable()) {
            MethodSignature signature = (MethodSignature) pjp.getSignature();
            int token;
            String className = getAbbreviatedName(signature.getDeclaringType());
            String methodName = signature.getName();
            Object[] args = pjp.getArgs();
            try {
                // Example: args ("a", 3) give "Cls#m#a", args ("a", "b") give "Cls#m#a#b", and
                // args (3, "b") give only "Cls#m" because the first argument is not a String.
                if(args != null && args.length != 0 && args[0] instanceof String){
                    if(args.length == 1 || !(args[1] instanceof String)){
                        token = MaxPerformanceHelper.beginSession("%s#%s#%s", className, methodName, args[0]);
                    }else{
                        token = MaxPerformanceHelper.beginSession("%s#%s#%s#%s", className, methodName, args[0], args[1]);
                    }
                }else {
                    token = MaxPerformanceHelper.beginSession("%s#%s", className, methodName);
                }
            }catch (Exception e){
                e.printStackTrace();
                token = MaxPerformanceHelper.beginSession("%s#%s", className, methodName);
            }
            
            try {
                return pjp.proceed();
            } finally {
                MaxPerformanceHelper.endSession(token);
            }
        }
        return pjp.proceed();
    }

    /**
     * Shortens each package part to its first letter, for example com.milelio.Foo becomes
     * "c.m.Foo"; an empty part between two dots would make charAt throw.
     */
    private String getAbbreviatedName(Class<?> cls) {
        String name = cls.getName();
        String[] nameArr = name.split("\\.");
        StringBuilder sb = new StringBuilder();
        // Every part but the last is cut to its first character plus a dot; the last, the class
        // name as getName gives it, is kept whole, so com.x.Outer$Inner becomes "c.x.Outer$Inner".
        for(int i=0; i<nameArr.length; i++) {
            if(i!= nameArr.length - 1){
                sb.append(nameArr[i].charAt(0)).append(".");
            } else {
                sb.append(nameArr[i]);
            }
        }
        return sb.toString();
    }

    /**
     * The ".." matches this package and all its subpackages, with any return type, method name,
     * arguments and visibility.
     */
    @Pointcut("execution(* com.milelio.shad.engine.seadragon.engine..*.*(..))")
    private void defaultExecute() {}

    @Pointcut("execution(public * com.milelio.shad.engine.mdrs.api..*.*(..))")
    private void facadeExecute() {}
}
