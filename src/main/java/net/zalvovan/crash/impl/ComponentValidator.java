package net.zalvovan.crash.impl;

import java.lang.reflect.Field;

/**
 * Checks components before use and reads private fields of platform classes by reflection.
 */
class ComponentValidator {
    static boolean isValid(BaseComponent component) {
        return component != null && component.isEnabled();
    }

    /**
     * The first declared field of owner whose type is fieldType, made accessible; null when there
     * is none or access is refused.
     */
    static Field findField(Class<?> owner, Class<?> fieldType) {
        try {
            for (Field field : owner.getDeclaredFields()) {
                if (field.getType() == fieldType) {
                    field.setAccessible(true);
                    return field;
                }
            }
        } catch (RuntimeException e) {
            CrashLogger.error("Cannot access field of " + owner.getName() + ". Error message : " + e.getMessage());
        }
        return null;
    }

    static Object readField(Field field, Object target) {
        try {
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }
}
