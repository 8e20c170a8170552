/*
 * Listens for battery-change broadcasts and forwards one snapshot to the native SDL side. Status
 * and health are translated from Android's BatteryManager codes into the native numbering. Level,
 * scale, voltage and temperature are passed through unchanged in a single nativeBatteryChange
 * call.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import org.libsdl.urhox.SDLActivity;

public final class BatteryChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // 检查当前动作是否为电池电量变化
        if (intent.getAction() == Intent.ACTION_BATTERY_CHANGED) {
            // 在日志中记录电池变化通知
            Log.v("Battery", "Android notify battery change");
            
            // 获取电池状态的整数表示
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
            // A missing status extra defaults to 1, the unknown code, so it ends as 0. Codes 2 to
            // 5 become 1 to 4 in order, and any other code also falls back to 0.
            int statusNative;
            
            // 将电池状态映射到本地表示
            if (status == 1) {
                statusNative = 0; // STATUS_UNKNOWN
            } else if (status == 2) {
                statusNative = 1; // STATUS_CHARGING
            } else if (status == 3) {
                statusNative = 2; // STATUS_DISCHARGING
            } else if (status == 4) {
                statusNative = 3; // STATUS_NOT_CHARGING
            } else if (status != 5) {
                statusNative = 0; // 默认值，视为未知状态
            } else {
                statusNative = 4; // STATUS_FULL
            }
            
            // 获取电池健康状态的整数表示
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
            // Health is not a plain shift. Overheat (3) becomes 4, dead (4) becomes 2 and
            // over-voltage (5) becomes 3, while codes such as 6 or 7 fall to 0.
            int healthNative;
            
            // 将电池健康状态映射到本地表示
            if (health == 1) {
                healthNative = 0; // HEALTH_UNKNOWN
            } else if (health == 2) {
                healthNative = 1; // HEALTH_GOOD
            } else if (health == 3) {
                healthNative = 4; // HEALTH_OVERHEAT
            } else if (health == 4) {
                healthNative = 2; // HEALTH_DEAD
            } else if (health != 5) {
                healthNative = 0; // 默认值，视为未知健康状态
            } else {
                healthNative = 3; // HEALTH_OVER_VOLTAGE
            }

            // 获取电池电量、最大值、电压和温度信息
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Level means something only against scale; for example, level 45 with scale 100 is
            // 45%. Missing extras arrive as 0. Voltage (millivolts) and temperature (tenths of a
            // degree Celsius, so 250 is 25.0°C) are sent without conversion.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            
            // 调用本地方法处理电池变化信息
            SDLActivity.nativeBatteryChange(level, scale, voltage, temperature, statusNative, healthNative);
        }
    }
}
