/*
 * Times method executions under com.milelio.shad through an AspectJ around advice, skipping the
 * common and model packages, DTO, Req, Resp, Context, Config and Info types and their subtypes,
 * and the TinyShad and TinyExternalRegisterClazz classes. When MaxPerformanceHelper reports
 * profiling as enabled, each matched call is wrapped in a session labelled with the abbreviated
 * declaring class and method name. When it is disabled, the call simply proceeds.
 */
package com.milelio.shad.common.performance;

import com.milelio.shad.engine.common.performance.MaxPerformanceHelper;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * @Description: 基于AOP的性能耗时探针逻辑
 */
@Aspect
public class PerfAspect {

    @Around("execute()")
    public Object weaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        // The flag is read on every call, so switching profiling on or off affects the next
        // matched invocation without reweaving.
        if (MaxPerformanceHelper.getPerfEnable()) {
            final MethodSignature signature = (MethodSignature) joinPoint.getSignature();
            // The label is built from the "%s#%s" format, e.g. a method run on
            // com.milelio.shad.engine.Foo gives "c.m.s.e.Foo#run".
            final int session = MaxPerformanceHelper.beginSession("%s#%s", getAbbreviatedName(signature.getDeclaringType()),
                    signature.getName());
            try {
                return joinPoint.proceed();
            } finally {
                // Ending the session in finally closes it even when the target method throws, so
                // sessions stay paired.
                MaxPerformanceHelper.endSession(session);
            }
        }
        // With profiling off, no session is opened and the call proceeds directly.
        return joinPoint.proceed();
    }

    /**
     * Shortens every package segment to its first letter and keeps the simple name, e.g.
     * "com.milelio.shad.Foo" becomes "c.m.s.Foo". A nested class keeps its "$" suffix because only
     * dots are split.
     */
    private String getAbbreviatedName(Class<?> clazz) {
        String[] names = clazz.getName().split("\\.");
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < names.length; i++) {
            // Only the last segment is kept whole, so a class in the default package, which has no
            // dots, is appended unchanged.
            if (i != names.length - 1) {
                builder.append(names[i].charAt(0));
                builder.append(".");
            } else {
                builder.append(names[i]);
            }
        }
        return builder.toString();
    }

    /**
     * 定义一个execute()的Pointcut
     */
    @Pointcut("execution(* *(..)) && " +
            "execution(* com.milelio.shad..*.*(..))&& " +
            "!exclude()")
    private void execute() {
    }

    //需要排除统计的包
    @Pointcut("execution(* com.milelio.shad.common..*.*(..)) || " +
            "execution(* com.milelio.shad.model..*.*(..)) || " +
            "execution(* com.milelio.shad..*DTO+.*(..)) || " +
            "execution(* com.milelio.shad..*Req+.*(..)) || " +
            "execution(* com.milelio.shad..*Resp+.*(..)) || " +
            "execution(* com.milelio.shad..*Context+.*(..)) || " +
            "execution(* com.milelio.shad..*Config+.*(..)) || " +
            "execution(* com.milelio.shad..*Info+.*(..)) || " +
            "execution(* com.milelio.shad.TinyShad..*(..)) || " +
            "execution(* com.milelio.shad.TinyExternalRegisterClazz..*(..)) "
    )
    private void exclude() {
    }
}
