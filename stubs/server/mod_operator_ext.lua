-- Stand-in for the operator's own XMPP server extensions (not served): a prosody module, loaded on
-- the VirtualHost, that
--  * creates the accounts of the active users of the data file and keeps every roster equal to
--    what the data file and the REST stand-in's state file say (contacts, group members, assigned
--    users; subscription both; one roster group: user, PTT, PTV, camera or p25, with ",locking"
--    for PTT locking), pushing each change to the online sessions;
--  * keeps one persistent room per group (pre-arranged and live ad-hoc) on the MUC host with the
--    members affiliated, and destroys the rooms of deleted or expired ad-hoc groups;
--  * publishes the organisation profile (pelberen:org:details) as the item of node <org id> on the
--    pubsub host;
--  * answers the operator's IQs: pelberen:roster:x (extended roster, items named xtended-roster;
--    a newly added user is pushed as a set with one item), pelberen:online:presence,
--    pelberen:muc:presence and the last-data query pelberen:jabber:pep:retrieval;
--  * clears a user's emergency status when the REST stand-in counts a presence reset for it;
--  * answers archive queries (XEP-0313) in urn:xmpp:mam:1, the version the client's library asks,
--    through prosody's own archives (mod_mam, mod_muc_mam), which speak urn:xmpp:mam:2.
-- Presence sent to the group, camera and p25 roster entries (which are no accounts) is dropped.

local st = require "util.stanza";
local json = require "util.json";
local jid_split = require "util.jid".split;
local jid_bare = require "util.jid".bare;
local hashes = require "util.hashes";
local new_id = require "util.id".short;
local rostermanager = require "core.rostermanager";
local usermanager = require "core.usermanager";

local host = module.host;
local bare_sessions = prosody.bare_sessions;

local data_file = module:get_option_string("operator_data_file");
local state_file = module:get_option_string("operator_state_file");
local rest_url = module:get_option_string("operator_rest_url");
local files_dir = module:get_option_string("operator_files_dir");
local muc_host = module:get_option_string("operator_muc_host", "conference." .. host);
local pubsub_host = module:get_option_string("operator_pubsub_host", "pubsub." .. host);

local xmlns_x_roster = "pelberen:roster:x";
local xmlns_online_presence = "pelberen:online:presence";
local xmlns_muc_presence = "pelberen:muc:presence";
local xmlns_pep_retrieval = "pelberen:jabber:pep:retrieval";
local xmlns_pep_node = "pelberen:pep_node:retrieval";
local xmlns_org = "pelberen:org:details";
local xmlns_pubsub = "http://jabber.org/protocol/pubsub";
local device_status_node = "http://jabber.org/protocol/widebridgepresence";

local mod_pep = module:depends("pep");

local function read_file(path)
	local f = io.open(path, "rb");
	if not f then return nil; end
	local content = f:read("*a");
	f:close();
	return content;
end

local data = assert(json.decode(assert(read_file(data_file), "cannot read " .. tostring(data_file))), "bad JSON in " .. data_file);
local state = { assigned = {}, adhocGroups = {}, presenceResets = {} };
local state_text;

local users_by_id, cameras_by_id, p25_by_id, prearranged_by_id = {}, {}, {}, {};
for _, user in ipairs(data.users or {}) do users_by_id[user.userId] = user; end
for _, camera in ipairs(data.cameras or {}) do cameras_by_id[camera.id] = camera; end
for _, p25 in ipairs(data.p25Groups or {}) do p25_by_id[p25.id] = p25; end
for _, group in ipairs(data.groups or {}) do prearranged_by_id[group.groupId] = group; end

local function is_active(user)
	return user ~= nil and user.active ~= false;
end

-- JSON numbers come back as floats or integers; the client wants "2", not "2.0".
local function text_of(value)
	if type(value) == "number" and value == math.floor(value) then
		return string.format("%d", value);
	elseif type(value) == "string" or type(value) == "number" or type(value) == "boolean" then
		return tostring(value);
	end
	return nil;
end

-- "yyyy-MM-dd HH:mm:ss" in UTC sorts as text.
local function is_expired(group)
	return type(group.expirationTime) == "string" and group.expirationTime < os.date("!%Y-%m-%d %H:%M:%S");
end

local function member_ids(group)
	local ids = {};
	for _, member in ipairs(group.members or {}) do
		local id = type(member) == "table" and member.userId or member;
		if type(id) == "string" and is_active(users_by_id[id]) then
			ids[#ids + 1] = id;
		end
	end
	return ids;
end

local function is_member(group, user_id)
	for _, id in ipairs(member_ids(group)) do
		if id == user_id then return true; end
	end
	return false;
end

-- Pre-arranged groups and the ad-hoc groups that have not expired.
local function live_groups()
	local groups = {};
	for _, group in ipairs(data.groups or {}) do groups[#groups + 1] = group; end
	for _, group in ipairs(state.adhocGroups or {}) do
		if type(group) == "table" and type(group.groupId) == "string" and not is_expired(group) then
			groups[#groups + 1] = group;
		end
	end
	return groups;
end

local function find_group(group_id)
	for _, group in ipairs(live_groups()) do
		if group.groupId == group_id then return group; end
	end
end

-- A roster entry that is no account: a group, a camera or a p25 talk group.
local function is_service_contact(node)
	if not node or users_by_id[node] then return false; end
	if cameras_by_id[node] or p25_by_id[node] or prearranged_by_id[node] then return true; end
	for _, group in ipairs(state.adhocGroups or {}) do
		if type(group) == "table" and group.groupId == node then return true; end
	end
	return false;
end

-- contact bare JID -> { name = ..., group = roster group name, user = user id for users }
local function wanted_roster(user_id)
	local user = users_by_id[user_id];
	local wanted = {};
	if not is_active(user) then return wanted; end
	local function add_user(other_id)
		local other = users_by_id[other_id];
		if other_id ~= user_id and is_active(other) then
			wanted[other_id .. "@" .. host] = { name = other.displayName, group = "user", user = other_id };
		end
	end
	for _, id in ipairs(user.contacts or {}) do
		if users_by_id[id] then
			add_user(id);
		elseif cameras_by_id[id] then
			wanted[id .. "@" .. host] = { name = cameras_by_id[id].displayName, group = "camera" };
		elseif p25_by_id[id] then
			wanted[id .. "@" .. host] = { name = p25_by_id[id].displayName, group = "p25" };
		end
	end
	for _, id in ipairs(state.assigned and state.assigned[user_id] or {}) do
		add_user(id);
	end
	for _, group in ipairs(live_groups()) do
		if is_member(group, user_id) then
			local kind = group.groupType == "PTV" and "PTV" or "PTT";
			wanted[group.groupId .. "@" .. host] = {
				name = group.displayName;
				group = group.pttLocking == true and kind .. ",locking" or kind;
			};
		end
	end
	return wanted;
end

-- region extended roster, presence

local function extended_item(user)
	local item = st.stanza("xtended-roster", { jid = user.userId .. "@" .. host });
	local fields = {
		{ "phone", user.phoneNumber }, { "first-name", user.firstName }, { "last-name", user.lastName },
		{ "role", user.role }, { "color", user.color }, { "department", user.department },
		{ "permission", user.permission }, { "priority", user.priority }, { "short_code", user.shortCode },
		{ "info", user.info },
	};
	for _, field in ipairs(fields) do
		item:text_tag(field[1], text_of(field[2]) or "");
	end
	return item;
end

local function push_extended_item(user_id, contact_id)
	local user = bare_sessions[user_id .. "@" .. host];
	if not user then return; end
	for _, session in pairs(user.sessions) do
		if session.full_jid then
			session.send(st.iq({ type = "set", id = new_id(), to = session.full_jid })
				:tag("pelberen-x-roster", { xmlns = xmlns_x_roster })
				:add_child(extended_item(users_by_id[contact_id])));
		end
	end
end

local show_values = { chat = "available", away = "away", xa = "away", dnd = "dnd" };

-- show as the operator's IQs spell it (available, away, dnd, unavailable, offline), and status.
local function presence_of(user_id)
	local user = bare_sessions[user_id .. "@" .. host];
	if not user then return "offline"; end
	local best;
	for _, session in pairs(user.sessions) do
		if session.presence and (not best or (session.priority or 0) > (best.priority or 0)) then
			best = session;
		end
	end
	if not best then return "unavailable"; end
	local show = best.presence:get_child_text("show");
	return show and show_values[show] or "available", best.presence:get_child_text("status");
end

module:hook("iq-get/self/" .. xmlns_x_roster .. ":pelberen-x-roster", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("pelberen-x-roster", { xmlns = xmlns_x_roster });
	for _, contact in pairs(wanted_roster(origin.username)) do
		if contact.user then
			reply:add_child(extended_item(users_by_id[contact.user]));
		end
	end
	origin.send(reply);
	return true;
end);

module:hook("iq-get/self/" .. xmlns_online_presence .. ":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("query", { xmlns = xmlns_online_presence });
	for contact_jid, contact in pairs(wanted_roster(origin.username)) do
		if contact.user then
			local show, status = presence_of(contact.user);
			reply:tag("online_presence", { name = contact_jid, show = show, nick = contact.name, status = status }):up();
		end
	end
	origin.send(reply);
	return true;
end);

module:hook("iq-get/self/" .. xmlns_muc_presence .. ":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local muc = stanza.tags[1]:get_child("muc", xmlns_muc_presence) or stanza.tags[1]:get_child("muc");
	local node, room_host = jid_split(muc and muc.attr.jid);
	local group = room_host == muc_host and find_group(node);
	if not group then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found", "No such group"));
		return true;
	end
	if not is_member(group, origin.username) then
		origin.send(st.error_reply(stanza, "auth", "forbidden", "Not a member of this group"));
		return true;
	end
	local reply = st.reply(stanza):tag("query", { xmlns = xmlns_muc_presence });
	for _, member_id in ipairs(member_ids(group)) do
		reply:tag("muc_presence", {
			name = member_id .. "@" .. host;
			status = (presence_of(member_id));
			nick = users_by_id[member_id].displayName;
		}):up();
	end
	origin.send(reply);
	return true;
end);

-- The last device status (PEP node) of each user contact, online ones only when online='1'.
module:hook("iq-get/self/" .. xmlns_pep_retrieval .. ":widebridgepepretr", function(event)
	local origin, stanza = event.origin, event.stanza;
	local request = stanza.tags[1]:get_child("pep_node", xmlns_pep_node);
	local node = request and request.attr.node or device_status_node;
	local only_online = request and request.attr.online == "1";
	local requester = jid_bare(stanza.attr.from);
	local reply = st.reply(stanza):tag("widebridgepepretr", { xmlns = xmlns_pep_retrieval });
	for contact_jid, contact in pairs(wanted_roster(origin.username)) do
		if contact.user and (not only_online or bare_sessions[contact_jid]) then
			local service = mod_pep.get_pep_service(contact.user);
			local ok, _, item = service:get_last_item(node, requester);
			local payload = ok and item and item.tags[1];
			if payload then
				reply:tag("publisher", { jid = contact_jid }):add_child(st.clone(payload)):up();
			end
		end
	end
	origin.send(reply);
	return true;
end);

-- The group, camera and p25 entries are no accounts: their presence goes nowhere.
module:hook("presence/bare", function(event)
	local node = jid_split(event.stanza.attr.to);
	if is_service_contact(node) then
		return true;
	end
end, 10);

-- The client's XMPP library asks the archives (XEP-0313) in the urn:xmpp:mam:1 namespace, which
-- the operator's server answered; prosody's archives (mod_mam, mod_muc_mam) speak urn:xmpp:mam:2.
-- The same query is handed to them in the mam:2 namespace and their answers go back in mam:1.
local xmlns_mam1, xmlns_mam2 = "urn:xmpp:mam:1", "urn:xmpp:mam:2";

local function as_mam2_request(stanza)
	local request = st.clone(stanza);
	local query = request.tags[1];
	query.attr.xmlns = xmlns_mam2;
	local form = query:get_child("x", "jabber:x:data");
	for field in (form and form:childtags("field") or function () end) do
		local value = field.attr.var == "FORM_TYPE" and field:get_child("value");
		if value and value[1] == xmlns_mam1 then
			value[1] = xmlns_mam2;
		end
	end
	return request;
end

local function mam1_origin(origin)
	return setmetatable({
		send = function (stanza)
			local child = stanza.tags and stanza.tags[1];
			if child and child.attr.xmlns == xmlns_mam2 then
				stanza = st.clone(stanza);
				stanza.tags[1].attr.xmlns = xmlns_mam1;
			end
			return origin.send(stanza);
		end;
	}, { __index = origin; __newindex = origin });
end

local function mam1_to_mam2(events, kind)
	return function (event)
		return events.fire_event(kind .. xmlns_mam2 .. ":query",
			{ origin = mam1_origin(event.origin), stanza = as_mam2_request(event.stanza) });
	end;
end

module:hook("iq-set/self/" .. xmlns_mam1 .. ":query", mam1_to_mam2(prosody.hosts[host].events, "iq-set/self/"));
module:hook("iq-get/self/" .. xmlns_mam1 .. ":query", mam1_to_mam2(prosody.hosts[host].events, "iq-get/self/"));

local function bridge_room_archives()
	local muc_events = prosody.hosts[muc_host] and prosody.hosts[muc_host].events;
	if not muc_events then return; end
	local muc_context = module:context(muc_host);
	muc_context:hook("iq-set/bare/" .. xmlns_mam1 .. ":query", mam1_to_mam2(muc_events, "iq-set/bare/"));
	muc_context:hook("iq-get/bare/" .. xmlns_mam1 .. ":query", mam1_to_mam2(muc_events, "iq-get/bare/"));
end

-- endregion

-- region synchronisation with the data and state files

local function roster_item_matches(item, wanted)
	if not item or item.subscription ~= "both" or item.ask or item.name ~= wanted.name then
		return false;
	end
	local count = 0;
	for group in pairs(item.groups or {}) do
		count = count + 1;
		if group ~= wanted.group then return false; end
	end
	return count == 1;
end

-- Makes the stored roster equal to the wanted one; returns the user contacts it added.
local function sync_roster(user_id)
	local roster = rostermanager.load_roster(user_id, host);
	if not roster then return {}; end
	local wanted = wanted_roster(user_id);
	local added = {};
	local removed = {};
	for contact_jid in pairs(roster) do
		if type(contact_jid) == "string" and not wanted[contact_jid] then
			removed[#removed + 1] = contact_jid;
		end
	end
	for _, contact_jid in ipairs(removed) do
		roster[contact_jid] = nil;
		rostermanager.save_roster(user_id, host, roster, contact_jid);
		rostermanager.roster_push(user_id, host, contact_jid);
	end
	for contact_jid, contact in pairs(wanted) do
		if not roster_item_matches(roster[contact_jid], contact) then
			local is_new = roster[contact_jid] == nil;
			roster[contact_jid] = { subscription = "both", name = contact.name, groups = { [contact.group] = true } };
			rostermanager.save_roster(user_id, host, roster, contact_jid);
			rostermanager.roster_push(user_id, host, contact_jid);
			if is_new and contact.user then
				added[#added + 1] = contact.user;
			end
		end
	end
	return added;
end

local function sync_rooms()
	local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
	if not muc then return; end
	local live = {};
	for _, group in ipairs(live_groups()) do
		local room_jid = group.groupId .. "@" .. muc_host;
		live[room_jid] = true;
		local room = muc.get_room_from_jid(room_jid);
		if not room then
			room = muc.create_room(room_jid);
			module:log("info", "Created room %s for group %s", room_jid, group.displayName);
		end
		-- set_affiliation saves the room itself; name and persistence are saved here.
		local changed = room:set_persistent(true);
		changed = room:set_name(group.displayName) or changed;
		local members = {};
		for _, member_id in ipairs(member_ids(group)) do
			local member_jid = member_id .. "@" .. host;
			members[member_jid] = true;
			if room:get_affiliation(member_jid) == nil then
				room:set_affiliation(true, member_jid, "member");
			end
		end
		local former = {};
		for affiliated_jid in room:each_affiliation("member") do
			if not members[affiliated_jid] then former[#former + 1] = affiliated_jid; end
		end
		for _, affiliated_jid in ipairs(former) do
			room:set_affiliation(true, affiliated_jid, "none");
		end
		if changed then
			room:save(true);
		end
	end
	local gone = {};
	for room in muc.all_rooms() do
		if not live[room.jid] and room:get_persistent() then
			gone[#gone + 1] = room;
		end
	end
	for _, room in ipairs(gone) do
		module:log("info", "Destroying room %s: its group is gone", room.jid);
		room:destroy(nil, "The group was removed");
	end
end

local function publish_organization_profile()
	local pubsub = prosody.hosts[pubsub_host] and prosody.hosts[pubsub_host].modules.pubsub;
	local organization = data.organization;
	if not pubsub or not organization then return; end
	local service = pubsub.get_service();
	local logo = organization.logo or {};
	local logo_bytes = logo.file and read_file(files_dir .. "/" .. logo.file);
	local profile = st.stanza("OrganizationPorfile", { xmlns = xmlns_org })
		:text_tag("OrgId", organization.id)
		:text_tag("Color", organization.color or "")
		:text_tag("sha-1", logo_bytes and hashes.sha1(logo_bytes, true) or "")
		:text_tag("logo", logo_bytes and (rest_url .. "/files/" .. logo.file) or "",
			{ type = logo.type; width = text_of(logo.width); height = text_of(logo.height) });
	service:create(organization.id, true, { access_model = "open" });
	local ok, err = service:publish(organization.id, true, "current",
		st.stanza("item", { xmlns = xmlns_pubsub, id = "current" }):add_child(profile));
	if not ok then
		module:log("error", "Cannot publish the organisation profile: %s", err);
	end
end

-- Resends the presence of each session of the user that carries the Emergency status, without it.
local function reset_presence(user_id)
	local user = bare_sessions[user_id .. "@" .. host];
	local presence_module = prosody.hosts[host].modules.presence;
	if not user then return; end
	for _, session in pairs(user.sessions) do
		local status = session.presence and session.presence:get_child_text("status");
		if status and status:lower() == "emergency" then
			local presence = st.clone(session.presence);
			presence:maptags(function (tag)
				if tag.name == "status" or tag.name == "delay" then return nil; end
				return tag;
			end);
			presence.attr.from, presence.attr.to, presence.attr.id = session.full_jid, nil, new_id();
			presence_module.handle_normal_presence(session, presence);
			module:log("info", "Cleared the emergency status of %s", session.full_jid);
		end
	end
end

local applied_resets;

local function read_state()
	local text = state_file and read_file(state_file);
	if not text or text == state_text then return; end
	local decoded = json.decode(text);
	if type(decoded) ~= "table" then return; end
	state_text, state = text, decoded;
	if type(state.assigned) ~= "table" then state.assigned = {}; end
	if type(state.adhocGroups) ~= "table" then state.adhocGroups = {}; end
	if type(state.presenceResets) ~= "table" then state.presenceResets = {}; end
	if not applied_resets then
		-- Resets counted before this server started have nothing left to clear.
		applied_resets = {};
		for user_id, count in pairs(state.presenceResets) do applied_resets[user_id] = count; end
	end
	for user_id, count in pairs(state.presenceResets) do
		if (applied_resets[user_id] or 0) < count then
			applied_resets[user_id] = count;
			reset_presence(user_id);
		end
	end
end

local function create_accounts()
	for _, user in ipairs(data.users or {}) do
		if is_active(user) then
			if usermanager.user_exists(user.userId, host) then
				usermanager.set_password(user.userId, user.password, host);
			else
				assert(usermanager.create_user(user.userId, user.password, host));
				module:log("info", "Created account %s@%s", user.userId, host);
			end
		end
	end
end

local function sync()
	read_state();
	sync_rooms();
	local added = {};
	for _, user in ipairs(data.users or {}) do
		if is_active(user) then
			added[user.userId] = sync_roster(user.userId);
		end
	end
	for user_id, contacts in pairs(added) do
		for _, contact_id in ipairs(contacts) do
			push_extended_item(user_id, contact_id);
			-- The new contact's available resources send their presence to the user.
			module:send(st.presence({ type = "probe", from = user_id .. "@" .. host, to = contact_id .. "@" .. host }));
		end
	end
end

local started = false;
module:add_timer(1, function ()
	local ok, err = pcall(function ()
		if not started then
			create_accounts();
			bridge_room_archives();
			read_state();
			publish_organization_profile();
			sync();
			started = true;
			module:log("info", "Ready: accounts, rosters and rooms synchronised");
		else
			sync();
		end
	end);
	if not ok then
		module:log("error", "Synchronisation failed: %s", err);
	end
	return 2;
end);

-- endregion
