create role :role
