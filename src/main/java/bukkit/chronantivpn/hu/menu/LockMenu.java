/*
 * Builds two chest menus from the blacklist and reacts to clicks in them. A paged blacklist menu
 * shows one skull per entry, and an unblacklist menu is opened for one chosen entry. Each menu's
 * MenuHolder records its page, the entries it shows or the username it targets, and the click
 * handler reads that state to decide what a slot does. The constructor must run first, because it
 * fills the static RandomUtils and TaskUtils that every static method uses. Clicks and drags in
 * these menus are always cancelled, so items can't be taken out.
 */
package bukkit.chronantivpn.hu.menu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.commands.BlacklistCommands;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The blacklist (45 skulls a page, previous/next in the last row) and unblacklist menus.
 */
public class LockMenu implements Listener {

    /**
     * Static and set by the constructor, so every static method and every menu shares one
     * instance, which is null until a LockMenu has been built.
     */
    private static RandomUtils randomUtils;
    private static TaskUtils taskUtils;

    public LockMenu() {
        Main main = Main.getInstance();
        if (main == null || (randomUtils = main.getRandomUtils()) == null || (taskUtils = main.getTaskUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("LockMenu class failed to load!");
        }
    }

    /**
     * True once the listener exists (not on 1.6/1.7 or Folia); only then may a menu be opened.
     */
    public static boolean isEnabled() {
        return taskUtils != null;
    }

    /**
     * Marks our menus: a blacklist page with its entries, or the unblacklist menu of a user.
     */
    private static class MenuHolder implements InventoryHolder {
        /**
         * The page a menu belongs to, which also lets the unblacklist menu go back to the page it
         * was opened from.
         */
        private final int page;
        /**
         * The entries shown on a blacklist page, where slot n holds entries.get(n); null marks the
         * unblacklist menu.
         */
        private final List<String[]> entries;
        private final String username;
        /**
         * Set by create() right after the inventory is built, so getInventory() returns null until
         * then.
         */
        private Inventory inventory;

        private MenuHolder(int page, List<String[]> entries, String username) {
            this.page = page;
            this.entries = entries;
            this.username = username;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Asks BlacklistCommands for the list and builds the page inside the callback, so the menu
     * only opens once the data has arrived. An empty list closes whatever menu is open and tells
     * the player no one is blacklisted.
     */
    public static void openBlacklistMenu(Player player, int page) {
        if (!blacklistCommands().getBlacklists((blacklists) -> {
            if (blacklists.isEmpty()) {
                player.closeInventory();
                randomUtils.sendUser(player, CacheConf.NO_ONE_IS_ON_THE_BLACKLIST, false);
                return;
            }
            // Clamps the page to the last page that exists. With 100 entries, (100 - 1) / 45 = 2,
            // so page 5 becomes 2 and page -1 becomes 0.
            int current = Math.max(0, Math.min(page, (blacklists.size() - 1) / 45));
            // For page 2 of 100 entries this is subList(90, 100). It is a view of the fetched
            // list, and the holder keeps it for the click handler.
            List<String[]> entries = blacklists.subList(current * 45, Math.min(blacklists.size(), current * 45 + 45));
            Inventory inventory = create(new MenuHolder(current, entries, null), 54, CacheConf.BLACKLIST_MENU_NAME);
            for (int slot = 0; slot < entries.size(); slot++) inventory.setItem(slot, skull(entries.get(slot)));
            // The previous arrow sits in slot 45 and the next arrow in slot 53. Each is placed
            // only when such a page exists: with 100 entries page 1 has both, because 90 < 100,
            // while page 2 has no next arrow, because 135 is not less than 100.
            if (current > 0) inventory.setItem(45, item(new ItemStack(Material.ARROW), CacheConf.BLACKLIST_MENU_PREVIOUS, null));
            if (current * 45 + 45 < blacklists.size()) inventory.setItem(53, item(new ItemStack(Material.ARROW), CacheConf.BLACKLIST_MENU_NEXT, null));
            player.openInventory(inventory);
        }, true)) randomUtils.sendUser(player, "&cError! &cCalled the &5'getBlacklists()' &cmethod incorrectly!", false);
    }

    /**
     * The holder keeps the username and the source page, with null entries; the emerald in slot 11
     * unblacklists, the skull in slot 13 shows the entry, and the arrow in slot 15 goes back.
     */
    private static void openUnblacklistMenu(Player player, String[] entry, int page) {
        Inventory inventory = create(new MenuHolder(page, null, entry[0]), 27, CacheConf.UNBLACKLIST_MENU_NAME.replace("%username%", entry[0]));
        inventory.setItem(11, item(new ItemStack(Material.EMERALD), CacheConf.UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME, null));
        inventory.setItem(13, skull(entry));
        inventory.setItem(15, item(new ItemStack(Material.ARROW), CacheConf.UNBLACKLIST_MENU_BACK_ITEM_NAME, null));
        // Bukkit asks not to open inventories inside the click event itself.
        taskUtils.runTaskSynchronously(() -> player.openInventory(inventory));
    }

    private static BlacklistCommands blacklistCommands() {
        return Main.getInstance().getBlacklistCommands();
    }

    /**
     * Stores the new inventory back into its holder, so getInventory() and the instanceof checks
     * in the handlers both point to the same menu.
     */
    private static Inventory create(MenuHolder holder, int size, String title) {
        return holder.inventory = Bukkit.createInventory(holder, size, ConsoleUtils.color(title));
    }

    private static ItemStack item(ItemStack stack, String name, List<String> lore) {
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(ConsoleUtils.color(name));
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * entry: {username, uuid, address, reason}; Bedrock names (".") have no skin of their own.
     */
    private static ItemStack skull(String[] entry) {
        // Newer servers know PLAYER_HEAD. Older ones fall back to SKULL_ITEM with damage value 3,
        // the player-head variant.
        Material head = Material.matchMaterial("PLAYER_HEAD");
        ItemStack skull = head != null ? new ItemStack(head) : new ItemStack(Material.matchMaterial("SKULL_ITEM"), 1, (short) 3);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // Names starting with "." get the DEFAULT_SKIN owner instead of their own name.
        meta.setOwner(entry[0].startsWith(".") ? CacheConf.DEFAULT_SKIN : entry[0]);
        skull.setItemMeta(meta);
        List<String> lore = new ArrayList<>();
        // Each lore line gets the entry's placeholders filled in and is then coloured; the name is
        // coloured later by item().
        for (String line : CacheConf.BLACKLIST_MENU_SKULLITEM_LORE) lore.add(ConsoleUtils.color(replace(line, entry)));
        return item(skull, replace(CacheConf.BLACKLIST_MENU_SKULLITEM_NAME, entry), lore);
    }

    private static String replace(String text, String[] entry) {
        // String.valueOf turns a null uuid, address or reason into the text "null", so replace()
        // never receives null; a null username would still fail.
        return text.replace("%username%", entry[0]).replace("%uuid%", String.valueOf(entry[1])).replace("%address%", String.valueOf(entry[2])).replace("%reason%", String.valueOf(entry[3]));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory inventory = event.getInventory();
        // Only inventories whose holder is a MenuHolder belong to these menus, and every other
        // click is left alone.
        if (!(inventory.getHolder() instanceof MenuHolder)) return;
        event.setCancelled(true);
        MenuHolder menu = (MenuHolder) inventory.getHolder();
        // Raw slots count the top inventory first, so a value at or above its size is a slot in
        // the player's own inventory.
        int slot = event.getRawSlot();
        // Clicks in the player's own inventory are only cancelled.
        if (slot >= inventory.getSize() || !(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        // A negative raw slot gets the window-not-found message. An empty slot gets the
        // slot-cannot-be-null message, so slots 45 and 53 only page when an arrow is actually
        // there.
        if (slot < 0) randomUtils.sendUser(player, CacheConf.THE_WINDOW_NOT_FOUND, false);
        else if (item == null || item.getType() == Material.AIR) randomUtils.sendUser(player, CacheConf.THE_SLOT_CANNOT_BE_NULL, false);
        else if (menu.entries != null) {
            // Slots below the entry count map straight to entries; slot 45 goes back a page and
            // slot 53 forward, and any other slot does nothing.
            if (slot < menu.entries.size()) {
                String[] entry = menu.entries.get(slot);
                if (entry[0] == null || entry[0].isEmpty()) randomUtils.sendUser(player, CacheConf.THE_USERNAME_CANNOT_BE_NULL, false);
                else openUnblacklistMenu(player, entry, menu.page);
            } else if (slot == 45) openBlacklistMenu(player, menu.page - 1);
            else if (slot == 53) openBlacklistMenu(player, menu.page + 1);
        } else if (slot == 11) {
            // After removal the player gets a success or failure message, and the same page is
            // reopened; openBlacklistMenu clamps it, so removing the only entry on the last page
            // shows the page before. If removeBlacklist returns false, an error message is sent
            // instead.
            if (!blacklistCommands().removeBlacklist(menu.username, (success) -> {
                randomUtils.sendUser(player, (success ? CacheConf.MENU_UNBLACKLIST_SUCCESSFULLY : CacheConf.MENU_UNBLACKLIST_UNSUCCESSFULLY).replace("%username%", menu.username), false);
                openBlacklistMenu(player, menu.page);
            }, true)) randomUtils.sendUser(player, "&cError! &cCalled the &5'removeBlacklist()' &cmethod incorrectly!", false);
        } else if (slot == 15) openBlacklistMenu(player, menu.page);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled too, since a drag across slots does not fire a click event.
        if (event.getInventory().getHolder() instanceof MenuHolder) event.setCancelled(true);
    }
}
