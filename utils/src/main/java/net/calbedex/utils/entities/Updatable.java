package net.calbedex.utils.entities;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base class that allows objects to be updated with other instance of the same object.
 *
 * @param <T> Type of the object to be updated.
 */
public abstract class Updatable<T> {

    /**
     * Update the provided fields of this Compnent instance with the corresponding fields of the updated object. 
     *
     * @param updated      Component with the updated values.
     * @param fieldsToUpdate Fields to be updated, other fields will not be updated.
     * @throws IllegalAccessException If some error ocurrs during the field update.
     */
    public void updateFields(T updated, List<Field> fieldsToUpdate) throws IllegalAccessException {
        for (Field field : fieldsToUpdate) {
            setAccesible(field, true);
            // Reads each field from updated and writes it to this. Both objects must be instances
            // of the field's declaring class, or reflection throws IllegalArgumentException.
            field.set(this, field.get(updated));
            setAccesible(field, false);
        }
    }

    /**
     * Builds a list of updated fields comparing the current values
     * of this instance to the new ones in the updated object.
     *
     * @param updated Updated object to be compared
     * @return List of Fields of the object that have different values in the updated object.
     * @throws IllegalAccessException If some error is obtained during field reflection.
     */
    public abstract List<Field> getUpdatedtFields(T updated) throws IllegalAccessException;

    /**
     * Subclasses decide how accessibility is switched on before each copy and off after it.
     */
    protected abstract void setAccesible(Field field, boolean accesible);

}
