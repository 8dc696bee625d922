/*
 * Times method calls with AspectJ around advice. Two pointcuts select methods in the manage
 * packages and public methods in the facade implementation packages. Each advice reads
 * MaxPerformanceHelper.getPerfEnable on every call. When it is on, the advice begins a session
 * labelled with the abbreviated class name and method name, runs the target, and ends the session
 * in a finally block. When it is off, the target runs with no session at all.
 */
package com.milelio.shad.engine.mdrs.config;

import com.milelio.shad.engine.common.performance.MaxPerformanceHelper;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 统计耗时的切面
 */
@Aspect
public class PerfAspect {
    /**
     * Matches methods of any visibility in the manage package and all of its subpackages.
     */
    @Pointcut("execution(* com.milelio.shad.engine.mdrs.manage..*.*(..))")
    private void defaultExecute() {
    }

    /**
     * Matches only public methods in facade.impl and its subpackages.
     */
    @Pointcut("execution(public * com.milelio.shad.engine.mdrs.facade.impl..*.*(..))")
    private void facadeExecute() {
    }

    @Around("defaultExecute()")
    public Object weaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        if (MaxPerformanceHelper.getPerfEnable()) {
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            // For a class Foo in the manage package, the label is c.m.s.e.m.m.Foo#bar.
            int sessionId = MaxPerformanceHelper.beginSession("%s#%s", this.getAbbreviatedName(methodSignature.getDeclaringType()), methodSignature.getName());
            Object obj;
            try {
                obj = joinPoint.proceed();
            } finally {
                // Ending the session in finally means each begun session is closed even when the
                // target throws; the exception still propagates.
                MaxPerformanceHelper.endSession(sessionId);
            }
            return obj;
        } else {
            return joinPoint.proceed();
        }
    }

    @Around("facadeExecute()")
    public Object facadeWeaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        if (MaxPerformanceHelper.getPerfEnable()) {
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            String className = getAbbreviatedName(methodSignature.getDeclaringType());
            String methodName = methodSignature.getName();
            int sessionId;
            Object[] args = joinPoint.getArgs();
            try {
                // Leading String arguments are appended to the label. One String gives Cls#m#a and
                // two give Cls#m#a#b. A second argument that is not a String is left out, and a
                // call whose first argument is not a String gets the plain Cls#m label.
                if (args != null && args.length != 0 && args[0] instanceof String) {
                    if (args.length == 1 || !(args[1] instanceof String)) {
                        sessionId = MaxPerformanceHelper.beginSession("%s#%s#%s", className, methodName, args[0]);
                    } else {
                        sessionId = MaxPerformanceHelper.beginSession("%s#%s#%s#%s", className, methodName, args[0], args[1]);
                    }
                } else {
                    sessionId = MaxPerformanceHelper.beginSession("%s#%s", className, methodName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sessionId = MaxPerformanceHelper.beginSession("%s#%s", className, methodName);
            }
            Object obj;
            try {
                obj = joinPoint.proceed();
            } finally {
                MaxPerformanceHelper.endSession(sessionId);
            }
            return obj;
        } else {
            return joinPoint.proceed();
        }
    }

    /**
     * 取类名缩写
     */
    private String getAbbreviatedName(Class<?> clazz) {
        // Every package segment is cut to its first letter and the last segment is kept whole, so
        // com.x.Foo becomes c.x.Foo. A class with no package has one token and keeps its name
        // unchanged.
        String[] tokens = clazz.getName().split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (i != tokens.length - 1) {
                builder.append(tokens[i].charAt(0));
                builder.append(".");
            } else {
                builder.append(tokens[i]);
            }
        }
        return builder.toString();
    }
}
