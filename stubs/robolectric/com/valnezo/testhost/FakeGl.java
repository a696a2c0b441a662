// Stand-in for the phone's OpenGL ES 1 context (GL10): draws nothing, answers defaults and hands out new texture names.
package com.valnezo.testhost;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class FakeGl {
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(FakeGl.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			private int nextName = 1;

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class)
					return method.invoke(this, args);
				if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						names[(Integer) args[2] + i] = nextName++;
					return null;
				}
				Class<?> type = method.getReturnType();
				// Every other call draws nothing and returns 0, false or null, so glGetString
				// gives null here where a real GL10 context returns text.
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			}
		});
	}
}
