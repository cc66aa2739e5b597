/*
 * Fills View fields of a target object by name through reflection, using one shared stateless
 * instance. inject walks the target's class and its superclasses, stopping before BaseDialog. For
 * each non-static View-typed field, it looks up a resource id with the field's name in the app
 * package and assigns the view found under that id in root. Fields that already hold a value are
 * left untouched.
 */
package cn.lansatec;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按字段名注入控件：目标类中类型为 View、名字与某个 id 同名且尚未赋值的字段，取 root 中该 id 的控件
 */
public class ViewInjector {
    private static final ViewInjector INSTANCE = new ViewInjector();

    public static ViewInjector getInstance() {
        return INSTANCE;
    }

    public void inject(View root, Object target) {
        String pkg = root.getContext().getPackageName();
        for (Class<?> c = target.getClass(); c != null && c != BaseDialog.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = root.getResources().getIdentifier(field.getName(), "id", pkg);
                View view = id == 0 ? null : root.findViewById(id);
                // Skips names with no id, ids that are absent from root, and views whose class
                // does not fit the field type, since Field.set would reject them.
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, view);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }
}
