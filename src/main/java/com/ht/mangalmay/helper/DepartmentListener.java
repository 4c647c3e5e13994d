/*
 * Callback that receives a position in a department list.
 */
package com.ht.mangalmay.helper;

public interface DepartmentListener {
    void get_department_position(int position);
}
