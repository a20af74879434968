/*
 * Builds SocketImpl instances either through a delegate factory or by instantiating a given class,
 * then wraps each one in a SocketWrapper that shares the settings and log handler, unless wrapping
 * was turned off. Which constructor is called decides the source: a factory, or a class.
 * checkCreatable makes a trial instance, so a caller can test the source before relying on it.
 * createSocketImpl is the real creation path and may also reach a class through its declared
 * constructor.
 */
package net.zalvovan.crash.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

class CrashSocketImplFactory implements SocketImplFactory
{
	private LogHandler logHandler;
	private SocketImplFactory factory;
	private CrashCoreComponent settings;
	/**
	 * Once disableWrap sets this, createSocketImpl returns the bare impl; nothing here sets it
	 * back to false.
	 */
	private boolean wrapDisabled = false;
	private Class<?> implClass;

	/**
	 * This constructor leaves factory null, so both creation methods take the reflection path
	 * through theClass.
	 */
	CrashSocketImplFactory(CrashCoreComponent settings, LogHandler logHandler, Class<?> theClass) throws Exception
	{
		if(!ComponentValidator.isValid(settings) ||
				!ComponentValidator.isValid(logHandler))
		{
			throw new Exception("Invalid construct arguments.");
		}

		this.implClass = theClass;
		this.settings = settings;
		this.logHandler = logHandler;
	}

	CrashSocketImplFactory(CrashCoreComponent settings, LogHandler logHandler, SocketImplFactory theFactory) throws Exception
	{
		if(!ComponentValidator.isValid(settings) ||
				!ComponentValidator.isValid(logHandler))
		{
			throw new Exception("Invalid construct arguments.");
		}

		this.factory = theFactory;
		this.settings = settings;
		this.logHandler = logHandler;
	}

	void disableWrap()
	{
		wrapDisabled = true;
	}

	/**
	 * Reports whether the configured source yields an impl. If creation fails but the class name
	 * contains SocksSocketImpl, it still reports true, because createSocketImpl has a second,
	 * declared-constructor path for that class.
	 */
	public boolean checkCreatable()
	{
		boolean instantiable = true;

		Object impl = null;
		Throwable theException = null;

		if(null != factory)
		{
			impl = factory.createSocketImpl();
		}
		else
		{
			try
			{
				impl = implClass.newInstance();
			}
			catch(InstantiationException throwable)
			{
				theException = throwable;
			}
			catch(IllegalAccessException throwable)
			{
				theException = throwable;
			}
		}

		if(null == impl ||
				null != theException)
		{
			// For example, a failed newInstance on a class whose canonical name contains
			// SocksSocketImpl leaves instantiable true, while a null factory result with no class
			// gives false.
			if(null == implClass ||
					!implClass.getCanonicalName().contains("SocksSocketImpl"))
			{
				instantiable = false;
			}
		}

		return instantiable;
	}

	/**
	 * @return {@link SocketImpl}
	 */
	@Override
	public final SocketImpl createSocketImpl()
	{
		Object impl = null;
		Throwable theException = null;
		Exception theNoSuchMethodException = null;
		
		if(null != factory)
		{
			impl = factory.createSocketImpl();
		}
		else
		{
			try
			{
				impl = implClass.newInstance();
			}
			catch(InstantiationException e)
			{
				theException = e;
			}
			catch(IllegalAccessException e)
			{
				theException = e;
			}


			// This runs after the plain newInstance attempt and, if the declared no-argument
			// constructor is invoked successfully, replaces its result. Reflection failures only
			// land in the local exception variables, so impl keeps whatever the first attempt
			// produced.
			if(null != implClass &&
					implClass.getCanonicalName().contains("SocksSocketImpl"))
			{
				try
				{
					Constructor constructor = implClass.getDeclaredConstructor();
					if(null != constructor)
					{
						constructor.setAccessible(true);
						try
						{
							impl = constructor.newInstance();
						} 
						catch(InstantiationException e)
						{
							theException = e;
						}
						catch(IllegalAccessException e)
						{
							theException = e;
						}
						catch(IllegalArgumentException e)
						{
							theException = e;
						}
						catch(InvocationTargetException e)
						{
							theException = e;
						}
					}

				}
				catch(NoSuchMethodException e)
				{

					theNoSuchMethodException = e;
				}

			}

		}

		// A null impl comes back as null and is never wrapped.
		return null != impl && false == wrapDisabled ?
				new SocketWrapper((SocketImpl) impl, settings, logHandler) :
				(SocketImpl) impl;
	}
}
