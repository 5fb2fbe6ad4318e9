/*
 * Static helpers that reach BluetoothDevice methods by name through reflection, for pairing
 * (cancelBondProcess, cancelPairingUserInput, createBond, removeBond, setPin) and for sockets
 * (createInsecureRfcommSocket, createRfcommSocket). Each helper catches any Exception and logs it,
 * so a missing method or a failed call shows up as false or null rather than a throw. The pairing
 * helpers look the method up on btClass but invoke it on device, so btClass must be the device's
 * class or a superclass of it, as BLOperator passes device.getClass(). logMembers prints a class's
 * public method and field names.
 */
package com.talrator.gege.util.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BTUtils {

    private static final String TAG = BTUtils.class.getName();

    /**
     * 取消配对
     */
    static public boolean cancelBond(Class<?> btClass, BluetoothDevice device) {
        // Stays false unless the reflected call returns true; the cast works because invoke boxes
        // a boolean result into a Boolean.
        boolean result = false;
        try {
            Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
            result = (Boolean) cancelBondProcessMethod.invoke(device);
            if (result) Log.d(TAG, "取消配对过程 成功.");
        } catch (SecurityException e) {
            Log.d(TAG, "取消配对过程 失败.");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "取消配对过程 失败.");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "取消配对过程 失败.");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取消配对的输入界面.
     */
    static public boolean cancelPairingUserInput(Class btClass, BluetoothDevice device) {
        // Same pattern as cancelBond, except that failures log only the message, with no stack
        // trace.
        boolean result = false;
        try {
            Method cancelInputMethod = btClass.getMethod("cancelPairingUserInput");
            result = (Boolean) cancelInputMethod.invoke(device);
            if (result) Log.d(TAG, "取消配对输入界面成功.");
        } catch (SecurityException e) {
            Log.d(TAG, "取消配对输入界面 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "取消配对输入界面 失败. : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "取消配对输入界面 失败.: " + e.getMessage());
        }
        return result;
    }

    /**
     * 创建配对.
     */
    static public boolean createBond(Class btClass, BluetoothDevice device) {
        boolean result = false;

        try {
            // Starts pairing and returns at once; the outcome arrives later as
            // ACTION_BOND_STATE_CHANGED broadcasts, which BLOperator's receiver handles.
            Method createBondMethod = btClass.getMethod("createBond");
            result = (Boolean) createBondMethod.invoke(device);
            if (result) Log.d(TAG, "创建配对过程成功.");
        } catch (SecurityException e) {
            Log.d(TAG, "创建配对过程失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "创建配对过程失败. : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "创建配对过程失败. : " + e.getMessage());
        }

        return result;
    }

    /**
     * 移除配对.
     */
    static public boolean removeBond(Class<?> btClass, BluetoothDevice device) {
        boolean result = false;

        try {
            // True only when the reflected call reports that the bond was removed.
            Method removeBondMethod = btClass.getMethod("removeBond");
            result = (Boolean) removeBondMethod.invoke(device);
            if (result) Log.d(TAG, "取消配对 成功.");
        } catch (SecurityException e) {
            Log.d(TAG, "取消配对 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "取消配对 失败. : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "取消配对 失败. : " + e.getMessage());
        }
        return result;
    }


    /**
     * 根据蓝牙设备和端口,尝试生成创建Socket
     */
    public static BluetoothSocket tryCreateInsecureSocket(
            BluetoothDevice device) {
        BluetoothSocket socket = null;
        // With a device, ports 1 to 30 are tried in order; with null, the loop starts at 0 and
        // each attempt fails inside createInsecureSocket, so the result is null after 31 tries.
        int i = (device != null ? 1 : 0);
        for (; i < 31; i++) {
            socket = createInsecureSocket(device, i);
            // The first port that yields a socket wins; the socket comes back unconnected, as
            // nothing here calls connect.
            if (socket != null) {
                Log.e(TAG, "TryCreateInsecureRfcommSocket with port = " + i
                        + " 成功!");
                return socket;
            }
        }

        return null;
    }

    /**
     * Method: createInsecureRfcommSocket
     * Class: BluetoothDevice (hide)
     *
     * @return BluetoothSocket
     */

    public static BluetoothSocket createInsecureSocket(
            BluetoothDevice device, int port) {
        BluetoothSocket socket = null;
        try {

            // Any failure, including a null device, is caught below and leaves socket null.
            Method m = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
            socket = (BluetoothSocket) m.invoke(device, port);

        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            Log.e(TAG, "createInsecureRfcommSocket 失败　:　NoSuchMethodException :"
                    + nsme.getMessage());
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            Log.e(TAG, "createInsecureRfcommSocket 失败　:　IllegalArgumentException :"
                    + iae.getMessage());
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            Log.e(TAG, "createInsecureRfcommSocket 失败　:　IllegalAccessException :"
                    + e2.getMessage());
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
            Log.e(TAG, "createInsecureRfcommSocket 失败　:　InvocationTargetException :"
                    + e3.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "createInsecureRfcommSocket 失败　:　Exception :"
                    + e.getMessage());
        }
        return socket;
    }

    /**
     * Creates an RFCOMM socket on channel 1 through the hidden createRfcommSocket method.
     *
     * @param rfCommDevice the remote device
     * @return bluetooth socket
     */
    public static BluetoothSocket createClientSocket(
            BluetoothDevice rfCommDevice) {
        BluetoothSocket socket = null;
        try {
            Method m = rfCommDevice.getClass().getMethod(
                    "createRfcommSocket", int.class);
            // Channel 1 is the same channel ConnThread in BLOperator uses; the socket is returned
            // unconnected.
            socket = (BluetoothSocket) m.invoke(rfCommDevice, 1);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, "getClientSocket 失败　:　NoSuchMethodException :"
                    + e.getMessage());
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
            Log.e(TAG, "getClientSocket 失败　:　IllegalArgumentException :"
                    + ie.getMessage());
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            Log.e(TAG, "getClientSocket 失败　:　IllegalAccessException :"
                    + e2.getMessage());
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
            Log.e(TAG, "getClientSocket 失败　:　InvocationTargetException :"
                    + e3.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getClientSocket 失败　:　Exception :"
                    + e.getMessage());
        }
        return socket;
    }

    public static void logMembers(Class cls) {
        try {
            // getMethods and getFields list only public members, inherited ones included.
            Method[] methods = cls.getMethods();
            for (int i = 0; i < methods.length; i++) {
                // Logged at error level under fixed tags, one line per name.
                Log.e("method name", methods[i].getName());
            }

            Field[] fields = cls.getFields();
            for (int i = 0; i < fields.length; i++) {
                Log.e("Field name", fields[i].getName());
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public boolean setPin(Class btClass, BluetoothDevice device,
                                 String pin) {
        boolean result = false;

        try {
            // setPin takes a byte array; pin is encoded with the platform default charset, and a
            // null pin throws inside the try, so the result stays false.
            Method setPinMethod = btClass.getMethod("setPin", byte[].class);
            // The array is wrapped in Object[] so invoke passes it as the single argument.
            result = (Boolean) setPinMethod.invoke(device, new Object[]{pin.getBytes()});
            if (result) Log.d(TAG, "设置Pin 成功.");
        } catch (SecurityException e) {
            Log.d(TAG, "设置Pin 失败:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "设置Pin 失败 : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "设置Pin 失败 : " + e.getMessage());
        }
        return result;
    }

}
